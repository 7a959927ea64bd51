/*
 * Declares the service contract for Organisationseinheiten and the Bereiche beneath them within a
 * Buchungskreis. It covers lookup by id or name, listing, saving, inserting, updating, deleting
 * and counting. It also covers queries for Organisationseinheit info tables and a permission check
 * for an OrgEinheit/Bereich pair. Every method takes the requesting User and may throw
 * ServiceException.
 */
package de.ixnovo.Kai.server.services.orgEinheitService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.List;

/**
 * Das Interface für alle Service-Methoden rund um Organisationseinheiten und Bereiche.
 *
 */
public interface OrgEinheitService {
    /**
     * Both constants are implicitly public static final and so can be reached by every
     * implementation and caller through the interface.
     */
    String ORGEINH_X = "ORGEINH-X";
    String UEINH_X = "UEINH-X";

    OrgEinheit getOrgeinheitById(User user, Long id) throws ServiceException;
    Bereich getBereichById(User user, Long id) throws ServiceException;
    OrgEinheit getOrgeinheit(User user, Buchungskreis buckr, String orgEinheit) throws ServiceException;
    /**
     * A Bereich is addressed by Buchungskreis, OrgEinheit name and Bereich name, so Bereich names
     * are looked up within an OrgEinheit.
     */
    Bereich getBereich(User user, Buchungskreis buckr, String orgEinheit, String bereich) throws ServiceException;
    List<OrgEinheit> getAllOrgeinheiten(User user, Buchungskreis buckr, boolean overlaySupport) throws ServiceException;
    List<Bereich> getAllBereiche(User user, Buchungskreis buckr, boolean overlaySupport) throws ServiceException;
    OrgEinheit saveOrgeinheit(User user, OrgEinheit orgeinheit) throws ServiceException;
    Bereich saveBereich(User user, Bereich bereich) throws ServiceException;
    /**
     * This overload takes overlaySupport and returns a Boolean, while the one declared below takes
     * no switch and returns nothing.
     */
    Boolean deleteOrgeinheit(User user, OrgEinheit orgeinheit, boolean overlaySupport) throws ServiceException;
    Boolean deleteBereich(User user, Bereich bereich) throws ServiceException;
    Integer getOrgeinheitCount(User user, Buchungskreis buckr) throws ServiceException;
    /**
     * Takes an OrgEinheit in addition to the Buchungskreis, so the Bereich count can be narrowed
     * to one Organisationseinheit.
     */
    Integer getBereichCount(User user, Buchungskreis buckr, OrgEinheit orgEinheit) throws ServiceException;
    Integer getOrgeinheitBereichCount(User user, Buchungskreis buckr) throws ServiceException;
    boolean hasOrgeinheitInfoDefs(User user, Buchungskreis buckr) throws ServiceException;
    List<Tabelle> getAllOrgeinheitInfos(User user, Buchungskreis buckr, boolean overlaySupport) throws ServiceException;
    /**
     * subtract is a boxed Boolean, so it can be null, and the parameter is passed as a String pair
     * of OrgEinheit and Bereich names.
     */
    boolean checkOrgeinheitBereichBerechtigung(User user, @WebCacheParam Buchungskreis buckr, String orgEinheit, String bereich, Boolean subtract) throws ServiceException;

    /**
     * Separate insert and update entry points are declared next to saveOrgeinheit, and each
     * returns the OrgEinheit.
     */
    OrgEinheit insertOrgeinheit(User user, OrgEinheit orgeinheit) throws ServiceException;
    OrgEinheit updateOrgeinheit(User user, OrgEinheit orgeinheit) throws ServiceException;
    void deleteOrgeinheit(User user, OrgEinheit orgeinheit) throws ServiceException;
}
