/*
 * Declares the service contract for Mandanten and their Buchungskreise: looking them up by id or
 * by name, listing and counting them, saving, deleting, copying and setting a Sperre. Every method
 * takes the requesting User first and reports failures as ServiceException.
 */
package de.ixnovo.Kai.server.services.mandantenService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.enumeration.ManCopyFlags;

import java.util.List;

/**
 * Das Interface für alle Service-Methoden rund um Mandanten und Buchungskreise.
 *
 */
public interface MandantenService {
    Mandant getMandantById(User user, Long id) throws ServiceException;
    Buchungskreis getBuchungskreisById(User user, Long id) throws ServiceException;

    /**
     * Suche nach Mandant anhand dessen Namen.
     * @param user der User, der die Request gestartet hat
     * @param mandantName der gesuchte Mandant
     * @return einen Mandant-POJO oder null, wenn nicht vorhanden.
     */
    Mandant getMandant(User user, String mandantName) throws ServiceException;
    /**
     * A Buchungskreis is addressed by the pair of Mandant name and Buchungskreis name, so a
     * Buchungskreis name is looked up within its Mandant.
     */
    Buchungskreis getBuchungskreis(User user, String mandantName, String buckrName) throws ServiceException;

    /**
     * Each list method takes a ManBuckrMode, which the caller chooses.
     */
    List<Mandant> getAllMandanten(User user, ManBuckrMode mode) throws ServiceException;
    List<Buchungskreis> getAllBuchungskreise(User user, ManBuckrMode mode) throws ServiceException;
    List<Buchungskreis> getAllBuchungskreiseWithParams(User user, ManBuckrMode mode) throws ServiceException;
    /**
     * Unlike the two methods above, this one limits the result to the Buchungskreise of the given
     * Mandant.
     */
    List<Buchungskreis> getAllBuchungskreisePerMandant(User user, Mandant mandant, ManBuckrMode mode) throws ServiceException;

    Mandant saveMandant(User user, Mandant mandant) throws ServiceException;

    /**
     * Löscht einen Mandanten
     */
    Boolean deleteMandant(User user, Mandant mandant, boolean deleteData, boolean deleteKai) throws ServiceException;

    Buchungskreis saveBuchungskreis(User user, Buchungskreis buckr) throws ServiceException;
    Boolean deleteBuchungskreis(User user, Buchungskreis buckr) throws ServiceException;

    Buchungskreis getBuchungskreisParams(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Takes both a source and a target Mandant, a boolean switch and an array of ManCopyFlags, and
     * returns a Mandant.
     */
    Mandant copyMandant(User user, Mandant sourceMandant, Mandant targetMandant, boolean epgmfltCopy, ManCopyFlags[] flags) throws ServiceException;
    /**
     * The Sperre is passed as a plain String, and the call returns a Mandant.
     */
    Mandant setSperre(User user, Mandant mandant, String sperre) throws ServiceException;

    Integer getMandantCount(User user, Mandant mandant) throws ServiceException;
}
