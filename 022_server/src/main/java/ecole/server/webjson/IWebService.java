/*
 * Contract of the JSON web service: every operation returns an already serialized response as a
 * String and may throw JsonProcessingException when serialization fails.
 */
package ecole.server.webjson;

import com.fasterxml.jackson.core.JsonProcessingException;

public interface IWebService {

    String getAllShortClasses() throws JsonProcessingException;

    String getAllShortMatieres() throws JsonProcessingException;

    String getShortElevesForClasse(Long idClasse) throws JsonProcessingException;

    /**
     * Ids are boxed Long, matching the path variables the controller binds.
     */
    String getLongNotesWithMatiereForEleve(Long idEleve) throws JsonProcessingException;

    String getShortEleveById(Long idEleve) throws JsonProcessingException;

    String getShortClasseById(Long idClasse) throws JsonProcessingException;

    String getLongNotesWithEleveForClasseAndMatiere(Long idClasse, Long idMatiere) throws JsonProcessingException;

    String getStatsForEleve(Long idEleve) throws JsonProcessingException;

    /**
     * Takes no argument and only confirms that the service responds.
     */
    String connect() throws JsonProcessingException;
}
