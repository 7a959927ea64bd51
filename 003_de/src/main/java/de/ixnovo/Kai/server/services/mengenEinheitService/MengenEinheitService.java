/*
 * Declares lookup, listing, saving, deleting and counting of MengenEinheiten for a requesting
 * User. Each one is addressed by its id or scoped by a Buchungskreis, and failures come back as
 * ServiceException.
 */
package de.ixnovo.Kai.server.services.mengenEinheitService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

/**
 * Das Interface für alle Service-Methoden rund um Mengeneinheiten.
 *
 */
public interface MengenEinheitService {
    MengenEinheit getMengeneinheitById(User user, Long id) throws ServiceException;
    /**
     * A unit is looked up by its unit string within the given Buchungskreis.
     */
    MengenEinheit getMengeneinheit(User user, Buchungskreis buckr, String me) throws ServiceException;
    /**
     * The overlaySupport switch is passed on to the implementation.
     */
    List<MengenEinheit> getAllMengeneinheiten(User user, Buchungskreis buckr, boolean overlaySupport) throws ServiceException;
    MengenEinheit saveMengenEinheit(User user, MengenEinheit me) throws ServiceException;
    Boolean deleteMengenEinheit(User user, MengenEinheit me) throws ServiceException;
    Integer getMengenEinheitCount(User user, Buchungskreis buckr) throws ServiceException;
}
