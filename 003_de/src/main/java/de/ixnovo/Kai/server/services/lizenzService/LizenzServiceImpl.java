/*
 * Answers license questions from a license text stored in the btfsystem table. getLizenz reads and
 * deserialises it on each call. The public checks add a "nolic" parameter bypass, a match between
 * the license version and the running server revision, and per-mandant feature tests on top of it.
 * The reads except isAdminConsoleEnabled are cacheable in the LIZENZ cache. updateLizenz clears
 * that cache together with the user, permission and mandant caches after storing a new license.
 */
package de.ixnovo.Kai.server.services.lizenzService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureKaidroid;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.logging.Level;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@CacheConfig(cacheNames = "LIZENZ")
public class LizenzServiceImpl extends AbstractKaiServiceImpl implements LizenzService {
    /**
     * Evaluated once when the class is initialised, so changing NO_VERSION_CHECK later has no
     * effect until restart.
     */
    private static boolean NOVERSIONCHECK = B2Parameter.getInstance().get("NO_VERSION_CHECK", "false").equalsIgnoreCase("true");

    @Override
    @Cacheable
    public String getEncryptedLizenz() throws LizenzException {
        try {
            return PojoHelper.serializeObject2JSON(getLizenz());
        } catch (Exception e) {
            throw new LizenzException("Lizenzfehler", e);
        }
    }

    /**
     * Only the first row is used. An empty or blank column yields an empty Lizenz. No row, or a
     * result that is not a Lizenz, ends in the "Keine Lizenzdaten" exception below.
     */
    private Lizenz getLizenz() throws LizenzException {
        try {
            ResultSet rs = getSql().executeQuery("select lizenz from btfsystem", null);
            try {
                if (rs.next()) {
                    String lic = rs.getString(1);
                    if (lic == null || lic.trim().length() <= 0) {
                        // fehlende Lizenz ergibt eine leere Lizenz
                        return new Lizenz();
                    } else {
                        try {
                            // The converter function is passed to the deserialiser to turn the
                            // stored text into JSON before it is mapped.
                            Object o = PojoHelper.deserializeJSON2Object(Lizenz.class, lic, Methods.convertLicenseToJSON);
                            if (o instanceof Lizenz) {
                                return (Lizenz) o;
                            }
                        } catch (Exception e) {
                            throw new LizenzException("Lizenzdaten ungültig.", e);
                        }
                    }
                }
            }
            finally {
                getSql().close(rs);
            }
            throw new LizenzException("Keine Lizenzdaten vorhanden.");
        } catch (DatabaseException | SQLException | ParseException e) {
            throw new LizenzException("Lizenzfehler", e);
        }
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = { "BENUTZER", "BERECHTIGUNGEN", "LIZENZ", "MANDANTEN" }, allEntries = true)
    @OldCacheEvict
    public void updateLizenz(User user, String encryptedLizenz) throws ServiceValidationException, ServiceException {
        // The permission check runs before any parsing, so unauthorised callers learn nothing
        // about the license text.
        if (!serviceProvider.getBerechtigungsService().darfLizenzVerwalten(user)) {
            throw new ServiceValidationException("Keine Berechtigung zur Verwaltung von Mandanten.");
        }
        try {
            // Parsed only as validation; the raw text, not the parsed object, is stored.
            PojoHelper.deserializeJSON2Object(Lizenz.class, encryptedLizenz, Methods.convertLicenseToJSON);
        } catch (Exception e) {
            throw new LizenzException("Lizenzdaten ungültig.", e);
        }
        // 0xFFFFFF is 16,777,215 characters.
        if (encryptedLizenz.length() > 0xFFFFFF) {
            throw new LizenzException("Zuviele Lizenzdaten vorhanden.");
        }
        try {
            // The journal entry is written only when at least one row was updated.
            if (getSql().executeUpdate("update btfsystem set lizenz=?", new String[] { encryptedLizenz }) != 0) {
                serviceProvider.getJournalService().log("MANPUT", "IUPD", user, 0, "Lizenz aktualisiert.");
            }
        } catch (DatabaseException | SQLException | ParseException e) {
            throw new LizenzException("Lizenzfehler", B2Utils.getCause(e));
        }
    }

    @Override
    @Cacheable
    public Boolean isMandantLizensiert(Mandant mandant) throws LizenzException {
        // With nolic=true every mandant counts as licensed without reading the license.
        if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true")) {
            return true;
        }
        Lizenz lizenz = getLizenz();
        // The version check runs first and can reject a license that would otherwise cover the
        // mandant.
        return checkVersion(lizenz.getVersion()) && lizenz.isLizenziert(mandant);
    }

    @Override
    @Cacheable
    @WebCacheMethod
    public Boolean isFeatureLizensiert(@WebCacheParam Mandant mandant, LizenzFeature feature) throws LizenzException {
        if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true")) {
            return true;
        }
        Lizenz lizenz = getLizenz();
        return checkVersion(lizenz.getVersion()) && lizenz.isLizenziert(mandant, feature);
    }

    /**
     * Returns true without comparison for a missing version, when the version check is disabled,
     * or when the server reports no revision. Only a ServiceException while asking for the
     * revision yields false.
     */
    private boolean checkVersion(String version) throws LizenzException {
        if (version == null || version.isEmpty()) {
            // keine Versionsangabe -> jede Version darf genutzt werden
            return true;
        } else if (NOVERSIONCHECK) {
            return true;
        } else {
            try {
                InstanceInfo instanceInfo = serviceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision());
                if (instanceInfo.getRevision() == null) {
                    return true;
                }
                // Only the part before the first hyphen is compared, case-insensitively. For
                // example, revision "1.4.2-abc" matches license version "1.4.2".
                String revision = instanceInfo.getRevision().split("-", -1)[0].trim();
                return revision.equalsIgnoreCase(version);
            } catch (ServiceException e) {
                B2Protocol.getInstance().error(e);
                
                // nur wenn der Versionsabgleich eindeutig erfolgreich war, darf die Lizenz genutzt werden
                return false;
            }
        }
    }

    @Override
    @Cacheable
    public void checkKaidroidDeviceLicense(Mandant mandant, String androidid) throws LizenzException {
    	if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true")) {
            return;
        }
    	
    	// Signals failure by throwing LizenzException rather than returning a value.
    	Lizenz lic = getLizenz();
    	LizenzMandant licMandant = lic.getMandant(mandant);
        // The mandant must appear in the license and hold the MAIN feature before KaiDroid is
        // considered.
        if (licMandant == null || !isFeatureLizensiert(mandant, LizenzFeature.MAIN)) {
        	throw new LizenzException("Mandant " + mandant.getMandant() + " ist nicht lizenziert.");
        }
        // An absent feature, or one the license does not currently cover, gives the "Komponente
        // ... nicht lizenziert" error. A covered feature with an unknown id gives the
        // device-specific error.
        LizenzFeatureKaidroid lfKaidroid = (LizenzFeatureKaidroid) licMandant.getFeature(LizenzFeature.KAIDROID);
        if (lfKaidroid != null && lic.isLizenziert(licMandant, lfKaidroid)) {
            if (lfKaidroid.getIdList().contains(androidid)) {
                // ok
            } else {
                throw new LizenzException("KaiDroid-ID " + androidid + " ist für Mandant " + mandant.getMandant() + " nicht lizenziert.");
            }
        } else {
        	throw new LizenzException("Komponente " + LizenzFeature.KAIDROID.getBezeichnung() + " ist für Mandant " + mandant.getMandant() + " nicht lizenziert.");
        }
    }

	@Override
	@Cacheable
	public void checkInventarAnzahl(Mandant mandant) throws ServiceException {
		if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true")) {
            return;
        }
        Lizenz lic = getLizenz();
        LizenzMandant licMandant = lic.getMandant(mandant);
        if (licMandant == null || !isFeatureLizensiert(mandant, LizenzFeature.MAIN)) {
            throw new LizenzException("Mandant " + mandant.getMandant() + " ist nicht lizenziert.");
        }
        LizenzFeatureMain lfMain = (LizenzFeatureMain) licMandant.getFeature(LizenzFeature.MAIN);
        if (lfMain == null || !lic.isLizenziert(licMandant, lfMain)) {
            throw new LizenzException("Komponente " + LizenzFeature.MAIN.getBezeichnung() +
                    " ist für Mandant " + mandant.getMandant() + " nicht lizenziert.");
        }
        // A null maximum means no inventory limit is enforced.
        if (lfMain.getMaxInventarAnzahl() != null) {
            int invCount = 0;
            try {
                String[] templateRange = Methods.getTemplateRange();
                // Inventories whose number lies within the template range are not counted against
                // the limit.
                ResultSet rs = getSql().executeQuery("select count(*) from inventar where mandant=? and not (nummer>=? and nummer<=?)", new Object[] {
                        mandant.getMandant(), templateRange[0], templateRange[1]
                });
                try {
                    if (rs.next()) {
                        invCount = rs.getInt(1);
                    }
                }
                finally {
                    getSql().close(rs);
                }
            } catch (SQLException | ParseException e) {
                throw new DatabaseException(e);
            }
            // Reaching the limit already fails. With a maximum of 100, a count of 100 reports
            // "erreicht" and 101 reports "überschritten".
            if (invCount == lfMain.getMaxInventarAnzahl()) {
                throw new LizenzException("Maximale Anzahl Inventare (" + lfMain.getMaxInventarAnzahl() + ") erreicht.");
            } else if (invCount > lfMain.getMaxInventarAnzahl()) {
                throw new LizenzException("Maximale Anzahl Inventare (" + lfMain.getMaxInventarAnzahl() + ") überschritten: " + invCount);
            }
        }
	}

	@Override
	public Boolean isAdminConsoleEnabled(Mandant mandant) {
		// Unlike the other checks, nolic=true disables the admin console instead of granting it.
		if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true")) {
            return false;
        }
		try {
	        Lizenz lic = getLizenz();
	        LizenzMandant licMandant = lic.getMandant(mandant);
	        if (licMandant == null || !isFeatureLizensiert(mandant, LizenzFeature.MAIN)) {
	            throw new LizenzException("Mandant " + mandant.getMandant() + " ist nicht lizenziert.");
	        }
	        LizenzFeatureMain lfMain = (LizenzFeatureMain) licMandant.getFeature(LizenzFeature.MAIN);
	        if (lfMain == null || !lic.isLizenziert(licMandant, lfMain)) {
	            throw new LizenzException("Komponente " + LizenzFeature.MAIN.getBezeichnung() +
	                    " ist für Mandant " + mandant.getMandant() + " nicht lizenziert.");
	        }
	        // A null flag counts as disabled.
	        return Boolean.TRUE.equals(lfMain.getAdminConsole());
		} catch (Exception e) {
			B2Protocol.getInstance().error(Level.INFO, e);
			return false;
		}
	}
}
