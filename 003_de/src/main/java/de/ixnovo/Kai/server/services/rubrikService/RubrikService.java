/*
 * Declares the Rubrik operations for a Buchungskreis: lookup by id or name, listing, counting,
 * saving, deleting and evaluating a Rubrik's visibility formula, each taking the acting User.
 */
package de.ixnovo.Kai.server.services.rubrikService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;

import java.util.List;
import java.util.Map;

public interface RubrikService {

    Rubrik getRubrikById(User user, Long id) throws ServiceException;

    Rubrik getRubrik(User user, Buchungskreis buckr, String rubrik) throws ServiceException;

    List<Rubrik> getAllRubriken(User user, Buchungskreis buckr, boolean extended) throws ServiceException;

    Rubrik saveRubrik(User user, Rubrik rubrik) throws ServiceException;

    Boolean deleteRubrik(User user, Rubrik rubrik) throws ServiceException;

    Integer getRubrikCount(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Returns the visibility text computed from the Rubrik's formula against the given Freifeld
     * map and optional Inventar.
     */
    String calcRubrikSichtbarkeit(User user, Buchungskreis buckr, Inventar inventar, Rubrik rubrik, Map<String, Freifeld> ffMap) throws ServiceException;

}
