/*
 * Declares the journal operations: fetch one entry, search and count with the same optional
 * filters, load an entry's detail rows, and write new entries through three log overloads.
 */
package de.ixnovo.Kai.server.services.journalService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Journal;
import de.ixnovo.Kai.pojo.JournalDetail;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

public interface JournalService {
    Journal getJournalById(User user, Long id) throws ServiceException;
    List<Journal> search(User user, String mandant, String buckr, String userid, String datatype, Long fromTimestamp, Long toTimestamp, String msg, Journal token, Integer limit) throws ServiceException;
    Integer count(User user, String mandant, String buckr, String userid, String datatype, Long fromTimestamp, Long toTimestamp, String msg) throws ServiceException;
    List<JournalDetail> getDetails(User user, Journal journal) throws ServiceException;
    
    void log(String tac, String opCode, User user, int rc, String messageText) throws ServiceException;
    /**
     * Takes no mandant or buckr; the implementation derives them from the given MaBu values.
     */
    void log(String tac, String opCode, User user, MaBu oldValue, MaBu newValue, int rc, String messageText) throws ServiceException;
    void log(String tac, String opCode, String mandant, String buckr, User user, Object oldValue, Object newValue, int rc, String messageText) throws ServiceException;
}
