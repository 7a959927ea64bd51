/*
 * Declares the asset operations offered to callers. Every method takes the acting User and a
 * Buchungskreis first and reports failures as ServiceException, so implementations can scope each
 * call to that user and Buchungskreis.
 */
package de.ixnovo.Kai.server.services.anlagenService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlbuMetaData;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;

import java.util.List;
import java.util.Map;

import org.springframework.security.core.annotation.AuthenticationPrincipal;

public interface AnlagenService {
    AnlbuMetaData getAnlBuMetaData(User user, Buchungskreis buchungskreis) throws ServiceException;
    /**
     * Rows come back as generic maps rather than typed objects. The caller picks the columns via
     * spalten, passes the order as a string, and selects one batch through batchNr.
     */
    List<Map<String,Object>> getAnlagen(User user, Buchungskreis buchungskreis,
                                        Map<String,Object> suchkriterien,
                                        List<String> spalten,
                                        String sortierung, int batchNr) throws ServiceException;
    /**
     * Takes the same criteria map as getAnlagen, without columns, sorting or batch number.
     */
    Integer getAnlagenCount(User user, Buchungskreis buchungskreis, Map<String,Object> suchkriterien) throws ServiceException;
    Map<String,Object> getAnlage(User user, Buchungskreis buchungskreis, Map<String,Object> suchkriterien) throws ServiceException;
    Map<String,String> getAnlbu(@AuthenticationPrincipal User user, Buchungskreis buchungskreis, String[] ids) throws ServiceException;
    String createAnlage(User user, Buchungskreis buchungskreis, Map<String,Object> templateColectorModelData) throws ServiceException;
    void verschrottung(User user, Buchungskreis buchungskreis, Inventar anlage) throws ServiceException;

}
