/*
 * Declares the license operations: reading and replacing the stored license, yes/no checks for a
 * mandant or one of its features, checks that throw on failure for a KaiDroid device id and for
 * the inventory limit, and a flag for the admin console.
 */
package de.ixnovo.Kai.server.services.lizenzService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.exception.LizenzException;

public interface LizenzService {
    String getEncryptedLizenz() throws LizenzException;
    void updateLizenz(User user, String encryptedLizenz) throws LizenzException, ServiceValidationException, ServiceException;
    Boolean isMandantLizensiert(Mandant mandant) throws LizenzException;
    Boolean isFeatureLizensiert(Mandant mandant, LizenzFeature feature) throws LizenzException;
    void checkKaidroidDeviceLicense(Mandant mandant, String androidid) throws LizenzException;
    void checkInventarAnzahl(Mandant mandant) throws ServiceException;
    /**
     * Declared without checked exceptions; the implementation turns every failure into false.
     */
    Boolean isAdminConsoleEnabled(Mandant mandant);
}
