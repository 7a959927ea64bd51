/*
 * Read-only data-access contract. It has list queries by class or student, single lookups by id
 * that may return null, and a notes query filtered by both class and subject.
 */
package ecole.server.dao;

import ecole.server.jpa.Classe;
import ecole.server.jpa.Eleve;
import ecole.server.jpa.Matiere;
import ecole.server.jpa.Note;

import java.util.List;

public interface IDao {

	List<Classe> getAllShortClasses();

	List<Matiere> getAllShortMatieres();

	List<Eleve> getShortElevesForClasse(Long idClasse);

	List<Note> getLongNotesForEleve(Long idEleve);

	Eleve getShortEleveById(Long idEleve);

	Classe getShortClasseById(Long idClasse);

	List<Note> getLongNotesWithEleveForClasseAndMatiere(Long idClasse, Long idMatiere);


}
