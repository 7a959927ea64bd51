/*
 * Spring Data repository for Matiere entities with one JPQL query that returns every row as a
 * list.
 */
package ecole.server.repositories;

import ecole.server.jpa.Matiere;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MatiereRepository extends CrudRepository<Matiere, Long> {

    @Query("select m from Matiere m")
    List<Matiere> getAllShortMatieres();
}
