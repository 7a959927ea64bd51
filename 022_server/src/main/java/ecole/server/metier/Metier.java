/*
 * Implements the business layer on top of the "dao" bean. Every query except one passes straight
 * through to the matching IDao method. getStatsForEleve makes two calls in order: it first looks
 * up the student and fails with an EcoleException if there is none, then it loads that student's
 * notes into a StatsForEleve.
 */
package ecole.server.metier;

import ecole.server.dao.IDao;
import ecole.server.exceptions.EcoleException;
import ecole.server.jpa.Classe;
import ecole.server.jpa.Eleve;
import ecole.server.jpa.Matiere;
import ecole.server.jpa.Note;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("metier")
public class Metier implements IMetier {

	@Autowired
	@Qualifier("dao")
	private IDao dao;
	
	@Override
	public List<Classe> getAllShortClasses() {
		return dao.getAllShortClasses();
	}

	@Override
	public List<Matiere> getAllShortMatieres() {
		return dao.getAllShortMatieres();
	}

	@Override
	public List<Eleve> getShortElevesForClasse(Long idClasse) {
		return dao.getShortElevesForClasse(idClasse);
	}

	@Override
	public List<Note> getLongNotesWithMatiereForEleve(Long idEleve) {
		// The DAO method loads the same notes under the name getLongNotesForEleve. That method's
		// "long" form carries the subject.
		return dao.getLongNotesForEleve(idEleve);
	}

	@Override
	public Eleve getShortEleveById(Long idEleve) {
		return dao.getShortEleveById(idEleve);
	}

	@Override
	public Classe getShortClasseById(Long idClasse) {
		return dao.getShortClasseById(idClasse);
	}

	@Override
	public List<Note> getLongNotesWithEleveForClasseAndMatiere(Long idClasse, Long idMatiere) {
		return dao.getLongNotesWithEleveForClasseAndMatiere(idClasse,idMatiere);
	}

	@Override
	public StatsForEleve getStatsForEleve(Long idEleve) {
		Eleve eleve = dao.getShortEleveById(idEleve);
		if(eleve == null) {
			// Code 200 marks an unknown student. Passing this class's simple name lets
			// UncheckedException find the matching stack frame in Metier.java for its trace.
			throw new EcoleException(200, new RuntimeException(String.format("L'élève n° [%s] n'existe pas", idEleve)), this.getClass().getSimpleName()); 
		}
		// The notes are read only after the existence check, so an unknown id throws instead of
		// returning empty statistics.
		List<Note> notes = dao.getLongNotesForEleve(idEleve);
		StatsForEleve stats = new  StatsForEleve();
		stats.setNotes(notes);
		return stats;
	}

}
