/*
 * Spring Data repository for Note entities whose targeted queries fetch-join one association, so
 * it is loaded together with the notes.
 */
package ecole.server.repositories;

import ecole.server.jpa.Note;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface NoteRepository extends CrudRepository<Note, Long> {

    @Query("select n from Note n")
    List<Note> getAllShortNotes();

    /**
     * The left join keeps notes that have no matiere, and the fetch loads each matiere in the same
     * query.
     */
    @Query("select n from Note n left join fetch n.matiere where n.idEleve=?1")
    List<Note> getLongNotesForEleve(long idEleve);

    /**
     * Filters through the note's eleve to its idClasse and fetch-loads that eleve along with each
     * note.
     */
    @Query("select n from Note n left join fetch n.eleve where n.eleve.idClasse=?1 and n.idMatiere=?2")
    List<Note> getLongNotesWithEleveForClasseAndMatiere(long idClasse, long idMatiere);

}
