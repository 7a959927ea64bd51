/*
 * Exposes IMetier as GET endpoints that return JSON strings. Each handler calls one IMetier method
 * and wraps the outcome in a Response with a status code. It then serializes that Response with an
 * ObjectMapper bean injected by qualifier, so the mapper chosen decides how the entities are
 * rendered. Status 0 carries the data. Status 1 carries the message of an UncheckedException.
 * Status 2 carries the text of a new UncheckedException that wraps any other RuntimeException.
 * Serialization errors are not caught and leave the handler as JsonProcessingException.
 */
package ecole.server.webjson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import ecole.server.exceptions.UncheckedException;
import ecole.server.jpa.Classe;
import ecole.server.jpa.Eleve;
import ecole.server.jpa.Matiere;
import ecole.server.jpa.Note;
import ecole.server.metier.IMetier;
import ecole.server.metier.StatsForEleve;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class EcoleController implements IWebService {

    /**
     * Every handler except connect delegates to exactly one method of this bean.
     */
    @Autowired
    private IMetier metier;

    /**
     * Used only by connect.
     */
    @Autowired @Qualifier("jsonMapper")
    private ObjectMapper jsonMapper;

    /**
     * Serializes the responses of getAllShortClasses and getShortClasseById.
     */
    @Autowired @Qualifier("jsonMapperShortClasse")
    private ObjectMapper jsonMapperShortClasse;

    /**
     * Serializes the responses of getShortElevesForClasse and getShortEleveById.
     */
    @Autowired @Qualifier("jsonMapperShortEleve")
    private ObjectMapper jsonMapperShortEleve;

    /**
     * Used only by getAllShortMatieres.
     */
    @Autowired @Qualifier("jsonMapperShortMatiere")
    private ObjectMapper jsonMapperShortMatiere;

    @Autowired @Qualifier("jsonMapperShortNote")
    private ObjectMapper jsonMapperShortNote;

    /**
     * Serializes the responses of getLongNotesWithMatiereForEleve and getStatsForEleve.
     */
    @Autowired @Qualifier("jsonMapperLongNoteWithMatiere")
    private ObjectMapper jsonMapperLongNoteWithMatiere;

    /**
     * Used only by getLongNotesWithEleveForClasseAndMatiere.
     */
    @Autowired @Qualifier("jsonMapperLongNoteWithEleve")
    private ObjectMapper jsonMapperLongNoteWithEleve;

    /**
     * Computed once per instance from the runtime class and passed to every wrapping
     * UncheckedException as context.
     */
    private String simpleClassName = getClass().getSimpleName();

    // Utilisée  pour vérifier que le serveur fonctionne
    @Override
    @RequestMapping(value="/connect",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String connect() throws JsonProcessingException {
        // Status 0 with no message and no data; metier is never called, so a reply shows that the
        // web layer answers, not that data access works.
        return jsonMapper.writeValueAsString(new Response<>(0, null, null));
    }

    @Override
    @RequestMapping(value="/getAllShortClasses",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getAllShortClasses() throws JsonProcessingException {
        Response<List<Classe>> response;
        try {
            // Status 0 with a null message marks success, and the list goes in the data slot.
            response = new Response<>(0, null, metier.getAllShortClasses());
        } catch (UncheckedException e1) {
            // Caught before RuntimeException so business errors keep their own message and get
            // status 1.
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            // Any other runtime failure is wrapped with code 1000 and this class's name. Its
            // toString becomes the message, so the client still receives a well-formed Response.
            response = new Response<>(2, new UncheckedException(1000, e2, simpleClassName).toString(), null);
        }
        // Serialization sits outside the try, so a JsonProcessingException here escapes the
        // handler instead of becoming a status-2 response.
        return jsonMapperShortClasse.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getAllShortMatieres",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getAllShortMatieres() throws JsonProcessingException {
        Response<List<Matiere>> response;
        try {
            response = new Response<>(0, null, metier.getAllShortMatieres());
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            // Same wrapping as above, with code 1001.
            response = new Response<>(2, new UncheckedException(1001, e2, simpleClassName).toString(), null);
        }
        return jsonMapperShortMatiere.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getShortElevesForClasse/{idClasse}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getShortElevesForClasse(@PathVariable("idClasse") Long idClasse)
            throws JsonProcessingException {
        Response<List<Eleve>> response;
        try {
            // Spring converts the path segment to Long before the method runs, so a non-numeric id
            // fails before this try is reached.
            response = new Response<>(0, null, metier.getShortElevesForClasse(idClasse));
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            // Code 1002 marks runtime failures of this handler.
            response = new Response<>(2, new UncheckedException(1002, e2, simpleClassName).toString(), null);
        }
        return jsonMapperShortEleve.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getLongNotesWithMatiereForEleve/{idEleve}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getLongNotesWithMatiereForEleve(@PathVariable("idEleve") Long idEleve)
            throws JsonProcessingException {
        Response<List<Note>> response;
        try {
            response = new Response<>(0, null, metier.getLongNotesWithMatiereForEleve(idEleve));
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            // Code 1003 is also used by every handler after this one.
            response = new Response<>(2, new UncheckedException(1003, e2, simpleClassName).toString(), null);
        }
        return jsonMapperLongNoteWithMatiere.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getShortEleveById/{idEleve}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getShortEleveById(@PathVariable("idEleve") Long idEleve)
            throws JsonProcessingException {
        Response<Eleve> response;
        try {
            // The data slot holds a single Eleve rather than a list, and it is serialized with the
            // same mapper as the list endpoint.
            response = new Response<>(0, null, metier.getShortEleveById(idEleve));
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            response = new Response<>(2, new UncheckedException(1003, e2, simpleClassName).toString(), null);
        }
        return jsonMapperShortEleve.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getShortClasseById/{idClasse}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getShortClasseById(@PathVariable("idClasse") Long idClasse)
            throws JsonProcessingException {
        Response<Classe> response;
        try {
            // A single Classe goes in the data slot, rendered by the same mapper as
            // getAllShortClasses.
            response = new Response<>(0, null, metier.getShortClasseById(idClasse));
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            response = new Response<>(2, new UncheckedException(1003, e2, simpleClassName).toString(), null);
        }
        return jsonMapperShortClasse.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getLongNotesWithEleveForClasseAndMatiere/{idClasse}/{idMatiere}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getLongNotesWithEleveForClasseAndMatiere(@PathVariable("idClasse") Long idClasse,
                                                                         @PathVariable("idMatiere") Long idMatiere)
            throws JsonProcessingException {
        Response<List<Note>> response;
        try {
            // Both path ids are forwarded in URL order, class first and matiere second.
            response = new Response<>(0, null, metier.getLongNotesWithEleveForClasseAndMatiere(idClasse, idMatiere));
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            response = new Response<>(2, new UncheckedException(1003, e2, simpleClassName).toString(), null);
        }
        return jsonMapperLongNoteWithEleve.writeValueAsString(response);
    }

    @Override
    @RequestMapping(value="/getStatsForEleve/{idEleve}",
            method = RequestMethod.GET,
            produces="application/json; charset=UTF-8")
    public @ResponseBody String getStatsForEleve(@PathVariable("idEleve") Long idEleve)
            throws JsonProcessingException {
        Response<StatsForEleve> response;
        try {
            // The stats are built first, so only a fully computed result reaches the status-0
            // response.
            StatsForEleve statsForEleve = metier.getStatsForEleve(idEleve);
            response = new Response<>(0, null, statsForEleve);
        } catch (UncheckedException e1) {
            response = new Response<>(1, e1.getMessage(), null);
        } catch (RuntimeException e2) {
            response = new Response<>(2, new UncheckedException(1003, e2, simpleClassName).toString(), null);
        }
        // Written with the mapper used for notes together with their matiere.
        return jsonMapperLongNoteWithMatiere.writeValueAsString(response);
    }

}
