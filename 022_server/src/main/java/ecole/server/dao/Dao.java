/*
 * Implements the data-access layer by forwarding each call to a Spring Data repository: classes,
 * subjects, students and notes each have their own. Most methods return the repository's list
 * unchanged. The two lookups by id turn a list result into a single entity or null. Metier calls
 * this bean by its "dao" name.
 */
package ecole.server.dao;

import ecole.server.jpa.Classe;
import ecole.server.jpa.Eleve;
import ecole.server.jpa.Matiere;
import ecole.server.jpa.Note;
import ecole.server.repositories.ClasseRepository;
import ecole.server.repositories.EleveRepository;
import ecole.server.repositories.MatiereRepository;
import ecole.server.repositories.NoteRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("dao")
public class Dao implements IDao {
	@Autowired
	protected ClasseRepository classeRepository;

	@Autowired
	protected MatiereRepository matiereRepository;

	@Autowired
	protected EleveRepository eleveRepository;

	@Autowired
	protected NoteRepository noteRepository;

	@Override
	public List<Classe> getAllShortClasses() {
		return classeRepository.getAllShortClasses();
	}

	@Override
	public List<Matiere> getAllShortMatieres() {
		return matiereRepository.getAllShortMatieres();
	}

	@Override
	public List<Eleve> getShortElevesForClasse(Long idClasse) {
		return eleveRepository.getShortElevesForClasse(idClasse);
	}

	@Override
	public List<Note> getLongNotesForEleve(Long idEleve) {
		return noteRepository.getLongNotesForEleve(idEleve);
	}

	@Override
	public Eleve getShortEleveById(Long idEleve) {
		// The repository query returns a list. An unknown id gives an empty list, which becomes
		// null here. If the query matches several rows, only the first one is kept.
		List<Eleve> eleves = eleveRepository.getShortEleveById(idEleve);
		if (eleves.size() == 0)
			return null;
		return eleves.get(0);
	}

	@Override
	public Classe getShortClasseById(Long idClasse) {
		// This follows the same list-to-single rule as getShortEleveById: null for no match,
		// otherwise element 0.
		List<Classe> classes = classeRepository.getShortClasseById(idClasse);
		if (classes.size() == 0)
			return null;
		return classes.get(0);
	}

	@Override
	public List<Note> getLongNotesWithEleveForClasseAndMatiere(Long idClasse, Long idMatiere) {
		return noteRepository.getLongNotesWithEleveForClasseAndMatiere(idClasse, idMatiere);
	}

}
