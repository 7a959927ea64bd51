package ecole.server.repositories;

import ecole.server.jpa.Classe;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * <p>CRUD repository for querying the database information of Classe entities</p>
 */
public interface ClasseRepository extends CrudRepository<Classe, Long> {

    /**
     * Loads every Classe row with no filter or ordering; the result is empty when the table is
     * empty.
     */
    @Query("select c from Classe c")
    List<Classe> getAllShortClasses();

    /**
     * Returns a list, not a single entity: it is empty when no Classe has this id.
     */
    @Query("select c from Classe c where c.id=?1")
    List<Classe> getShortClasseById(long idClasse);
}
