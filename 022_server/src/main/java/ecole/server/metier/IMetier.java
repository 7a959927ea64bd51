/*
 * Business-layer contract that the web layer uses. It mirrors the data-access queries and adds
 * getStatsForEleve, which checks that the student exists before it returns that student's notes.
 */
package ecole.server.metier;

import ecole.server.jpa.Classe;
import ecole.server.jpa.Eleve;
import ecole.server.jpa.Matiere;
import ecole.server.jpa.Note;

import java.util.List;

public interface IMetier {

	List<Classe> getAllShortClasses();

	List<Matiere> getAllShortMatieres();

	List<Eleve> getShortElevesForClasse(Long idClasse);

	List<Note> getLongNotesWithMatiereForEleve(Long idEleve);

	Eleve getShortEleveById(Long idEleve);

	Classe getShortClasseById(Long idClasse);

	List<Note> getLongNotesWithEleveForClasseAndMatiere(Long idClasse, Long idMatiere);
	
	StatsForEleve getStatsForEleve(Long idEleve);

}
