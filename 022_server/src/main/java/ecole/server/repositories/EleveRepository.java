/*
 * Spring Data repository for Eleve entities that adds JPQL queries to the inherited CRUD methods;
 * each query returns a list, which is empty when no row matches.
 */
package ecole.server.repositories;

import ecole.server.jpa.Eleve;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * <p>CRUD repository for querying the database information of Eleve entities</p>
 */
public interface EleveRepository extends CrudRepository<Eleve, Long> {

    @Query("select e from Eleve e")
    List<Eleve> getAllShortEleves();

    /**
     * Filters on the idClasse field held by Eleve itself, so no join to Classe is made.
     */
    @Query("select e from Eleve e where e.idClasse=?1")
    List<Eleve> getShortElevesForClasse(long idClasse);

    @Query("select e from Eleve e where e.id=?1")
    List<Eleve> getShortEleveById(long idEleve);

}
