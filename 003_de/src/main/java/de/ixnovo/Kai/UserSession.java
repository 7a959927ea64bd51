/*
 * Holds the user's current mandant and Buchungskreis selection, plus a session cache of Rights
 * objects keyed by trimmed mandant and buckr joined with "|". setMandant resolves the requested
 * pair against the lists returned by the mandanten service, falling back to the first entry in key
 * order when a value is null or unknown. It then loads the Buchungskreis parameters, fetches or
 * builds the Rights for the pair and logs its profiles. The granted methods only look in the
 * cache, so a pair never passed through getRightsFor yields false.
 */
package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaUser;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class UserSession {
    // Profil:      pos 0=online, 1=ofline, 2=anlagen, 3=einrichtg., 4=admin
    // Ausprägung:  (Erfassung) x = 0: kein Zugriff
    //              (Verarbeitung) x = 1: lesend
    //              (Verarbeitung) x = 2: ändernd (Einfügen/Löschen)
    //              (Verarbeitung) x = 3: IMPORT + EXPORT
    //              (Verarbeitung) x = 4: DELETE
    //              (Einrichtung) x = 1: ändernd (Einfügen/Löschen)

    // ONLINE-Berechtigungen
    public static final int ONLINE_NOP              = 0;
    /**
     * Each constant is group*10 + level: Rights.granted reads profile[permission/10] and requires
     * it to be at least permission%10. For example, ANL_ZUORDNEN (23) needs the anlagen digit at
     * index 2 to be 3 or more, while the _NOP values need 0.
     */
    public static final int ONLINE_ANZEIGEN         = 1;
    public static final int ONLINE_AENDERN          = 2;
    public static final int ONLINE_IMPORTEXPORT     = 3;
    public static final int ONLINE_DELETE           = 4;

    // INVENTUR-Berechtigungen
    public static final int OFFLINE_NOP             = 10;
    public static final int OFFLINE_ERFASSEN        = 11;
    public static final int OFFLINE_SYNC            = 12;

    // ANLAGEN-Berechtigungen
    public static final int ANL_NOP                 = 20;
    public static final int ANL_ANZEIGEN            = 21;
    public static final int ANL_NICHTZUORDNEN       = 22;
    public static final int ANL_ZUORDNEN            = 23;
    public static final int ANL_ALLES               = 24;

    // KONFIG-Berechtigungen
    public static final int CONFIG_NOP              = 30;
    public static final int CONFIG_AENDERN          = 31;

    // ADMIN-Berechtigungen
    public static final int ADMIN_NOP               = 40;
    /**
     * Permissions from ADMIN upward may not be asked at BUCKR level, because Rights.granted(level,
     * permission) throws for that combination; Rights also stores 0 in that digit for
     * Buchungskreis entries.
     */
    public static final int ADMIN                   = 41;
    public static final int ADMIN_MIT_EREIGNISPROTOKOLL = 42;

    // Die drei Ebenen für die Berechtigungen
    public static final int GLOBAL                  = 0;       // mandant+bucKr leer
    public static final int MANDANT                 = 1;       // mandant befüllt, bucKr leer
    public static final int BUCKR                   = 2;       // mandant+bucKr befüllt

    /**
     * Equals what Rights.getProfile returns for a freshly reset level: five zero digits.
     */
    public static final String   EMPTY_PROFILE      = "00000";

    private final User user;
    /**
     * Entries are only ever added, so the Rights for a given pair are loaded once and reused for
     * the rest of the session.
     */
    private final Map<String, Rights> rightsMap;
    private Mandant mandant;
    private Buchungskreis buckr;
	/**
	 * Set to null together with buckr whenever the mandant list is reloaded.
	 */
	private Buchungskreis buckrParams;

    public UserSession(User user) {
        this.user = user;
        rightsMap = new HashMap<>();
    }

    public Mandant getMandant() {
        return mandant;
    }

    public Buchungskreis getBuckr() {
        return buckr;
    }

    public Buchungskreis getBuckrParams() {
        return buckrParams;
    }

    public void setMandant(ServiceProvider serviceProvider, String sMandant, String sBuckr) throws ServiceException {
        setMandant(serviceProvider, sMandant, sBuckr, false);
    }

    public void setMandant(ServiceProvider serviceProvider, String sMandant, String sBuckr, boolean reset) throws ServiceException {
        // The mandant list is reloaded on reset, when none is selected, or when a different
        // mandant is requested; the comparison with sMandant is untrimmed.
        if (reset || mandant == null || ! mandant.getMandant().equals(sMandant)) {
            // Duplicate keys keep the later element, and the TreeMap order decides which entry
            // serves as the fallback.
            TreeMap<String, Mandant> mandantenMap = serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.ALL)
                    .stream()
                    .collect(
                            Collectors.toMap(
                                    Mandant::getMandant,
                                    m -> m,
                                    (m1, m2) -> m2,
                                    TreeMap::new
                            )
                    );
            mandant = null;
            if (! mandantenMap.isEmpty()) {
                if (Optional.ofNullable(sMandant).isPresent()) {
                    mandant = mandantenMap.get(sMandant);
                }
                // A null or unknown sMandant falls back to the first mandant by key; an empty list
                // leaves mandant null, and then the buckr lookup below is skipped.
                if (mandant == null) {
                    mandant = mandantenMap.firstEntry().getValue();
                }
            }
            buckr = null;
            buckrParams = null;
        }
        // A reload also happens when sBuckr is null while a buckr is selected, since equals(null)
        // is false.
        if (mandant != null && (reset || buckr == null || ! buckr.getMandant().equals(sMandant) || ! buckr.getBuckr().equals(sBuckr))) {
            TreeMap<String, Buchungskreis> buckrMap = serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(user, mandant, ManBuckrMode.ALL)
                    .stream()
                    .collect(
                            Collectors.toMap(
                                    Buchungskreis::getBuckr,
                                    b -> b,
                                    (b1, b2) -> b2,
                                    TreeMap::new
                            )
                    );
            // If the mandant has no Buchungskreise, buckr and buckrParams keep their current
            // values; after a mandant reload they are already null.
            if (! buckrMap.isEmpty()) {
                buckr = null;
                buckrParams = null;
                if (Optional.ofNullable(sBuckr).isPresent()) {
                    buckr = buckrMap.get(sBuckr);
                }
                // Same fallback as for the mandant: a null or unknown sBuckr selects the first
                // Buchungskreis by key.
                if (buckr == null) {
                    buckr = buckrMap.firstEntry().getValue();
                }
                if (buckr != null) {
                    buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
                }
            }
        }
        // Rights are fetched even when nothing is selected; the key then has empty parts, e.g. "|"
        // for neither mandant nor buckr.
        getRightsFor(serviceProvider, mandant, buckr);
        dumpProfile();
    }

    public User getUser() {
        return user;
    }

    /** Liefert die Rechte dieses Benutzers für das derzeitig gewählte Mandant+Buckr.
     * @param level 0=global, 1=Mandant, 2=Buchungskreis
     */
    @Deprecated
    public String getProfile(int level) {
        String m = mandant == null ? "" : mandant.getMandant().trim();
        String b = buckr == null ? "" : buckr.getBuckr().trim();
        Rights rights = rightsMap.get(m + "|" + b);
        // Without a cached entry a fresh Rights with all-zero levels is used, giving
        // EMPTY_PROFILE. Otherwise the level's five digits are concatenated, e.g. {2,1,0,0,0}
        // gives "21000".
        if (rights == null) {
            rights = new Rights();
        }
        return rights.getProfile(level);
    }

    /** Liefert die Rechte dieses Benutzers für die übergebenen Parameter
     * @param mandant der Mandant
     * @param buckr der Buchungskreis
     */
    @Deprecated
    public Rights getRightsFor(ServiceProvider serviceProvider, final Mandant mandant, final Buchungskreis buckr) {
        String m = mandant == null ? "" : mandant.getMandant().trim();
        String b = buckr == null ? "" : buckr.getBuckr().trim();
        Rights result = rightsMap.get(m + "|" + b);
        // On a cache miss the Rights are computed from the user's permission list by setRightsFor;
        // a ServiceException there arrives here wrapped in a RuntimeException.
        if (result == null) {
            result = new Rights();
            result.setRightsFor(serviceProvider, user,  m, b);
            rightsMap.put(m + "|" + b, result);
        }
        return result;
    }

    /** Liefert alle Rechte(mit Einschränkungen) */
    @Deprecated
    public Rights getRights() {
        String m = mandant == null ? "" : mandant.getMandant().trim();
        String b = buckr == null ? "" : buckr.getBuckr().trim();
        // Returns null when getRightsFor has not yet run for the current pair.
        return rightsMap.get(m + "|" + b);
    }

    /** Liefert ob 'granted' auf aktuellem (globalen, mandantigen und buckr-bezogenen) Level */
    @Deprecated
    public boolean granted(final int permission) {
        // Passes untrimmed values; the string overload trims them before the cache lookup.
        return granted(
                mandant == null ? "" : mandant.getMandant(),
                buckr == null ? "" : buckr.getBuckr(),
                permission);
    }

    /** Liefert ob 'granted' auf dem übergebenen Level */
    @Deprecated
    public boolean granted(int level, final int permission) {
        return granted(
                mandant == null ? "" : mandant.getMandant(),
                buckr == null ? "" : buckr.getBuckr(),
                level,
                permission);
    }

    /** Liefert ob 'granted' für OrgEinheit auf aktuellem (globalen, mandantigen und buckr-bezogenen) Level */
    @Deprecated
    public boolean grantedOE(final String orgEinheit) {
        return grantedOE(
                mandant == null ? "" : mandant.getMandant(),
                buckr == null ? "" : buckr.getBuckr(),
                orgEinheit);
    }

    /** Liefert ob 'granted' auf aktuellem (globalen, mandantigen und buckr-bezogenen) Level */
    @Deprecated
    public boolean granted(DtaMandantPKey manHH, int permission) {
        return granted(manHH.mandant.getContent(), manHH.haushalt.getContent(), permission);
    }

    /** Liefert ob 'granted' auf dem übergebenen Level */
    @Deprecated
    public boolean granted(final DtaMandantPKey manHH, int level, int permission) {
        return granted(manHH.mandant.getContent(), manHH.haushalt.getContent(), level, permission);
    }

    /** Liefert ob 'granted' auf dem übergebenen Level */
    @Deprecated
    public boolean granted(String mandant, String bucKr, int permission) {
        Rights rights = rightsMap.get(mandant.trim() + "|" + bucKr.trim());
        if (rights != null) {
            // Only the BUCKR row is checked; for a pair with an empty buckr, Rights.setRightsFor
            // leaves that row at zero, so only level-0 requests pass.
            return rights.granted(BUCKR, permission);
        }
        return false;
    }

    /** Liefert ob 'granted' auf dem übergebenen Level */
    @Deprecated
    public boolean granted(String mandant, String bucKr, int level, int permission) {
        Rights rights = rightsMap.get(mandant.trim() + "|" + bucKr.trim());
        if (rights != null) {
            // For level BUCKR and a permission of ADMIN or higher, this throws instead of
            // returning false.
            return rights.granted(level, permission);
        }
        return false;
    }

    /** Liefert ob 'granted' für OrgEinheit auf dem als Parameter gewünschten (globalen, mandantigen und buckr-bezogenen) Level */
    @Deprecated
    public boolean grantedOE(String mandant, String bucKr, String orgEinheit) {
        Rights rights = rightsMap.get(mandant.trim() + "|" + bucKr.trim());
        if (rights != null) {
            // Rights.grantedOE searches the Buchungskreis, mandant and global org units and allows
            // any unit when none of them lists one.
            return rights.grantedOE(orgEinheit);
        }
        return false;
    }

    @Deprecated
    public void dumpProfile() {
        // The mandant and buckr lines are logged only when a selection exists; the global line
        // always appears, falling back to EMPTY_PROFILE when no Rights are cached.
        B2Protocol.getInstance().severe("--------------------------------");
        B2Protocol.getInstance().severe("User Profile: " + user.getUserid());
        B2Protocol.getInstance().severe("[GLOBAL]: " + getProfile(GLOBAL));
        if (mandant != null) {
            B2Protocol.getInstance().severe("[MANDANT " + mandant.getMandant() + "]: " + getProfile(MANDANT));
        }
        if (buckr != null) {
            B2Protocol.getInstance().severe("[BUCKR " + buckr.getBuckr() + "]: " + getProfile(BUCKR));
        }
        B2Protocol.getInstance().severe("--------------------------------");
    }

    /** DTA-Objekt für alte Server-Kommunikation */
    @Deprecated
    public DtaUser getDtaUser() {
        // Converted anew on every call, so getUserID, getName and getID each build a fresh
        // DtaUser.
        return PojoConverter.convertToDataGroup(user, DtaUser.class);
    }

    @Deprecated
    public String getUserID() {
        return getDtaUser().pKey.userid.toString();
    }

    @Deprecated
    public String getName() {
        return getDtaUser().data.name.toString();
    }

    /** DTA-Objekt für alte Server-Kommunikation */
    @Deprecated
    public B2DataElementKeyItem getID() {
        return getDtaUser().pKey.userid;
    }

    @Deprecated
    public DtaMandantPKey getManHH() {
        // A missing mandant or buckr becomes an empty string in the key.
        DtaMandantPKey result = new DtaMandantPKey();
        result.mandant.fromExternalString(mandant == null ? "" : mandant.getMandant());
        result.haushalt.fromExternalString(buckr == null ? "" : buckr.getBuckr());
        return result;
    }
    
    @Deprecated
    public String getMandantString() {
        return getManHH().getMandant();
    }

    @Deprecated
    public String getBucKreisString() {
        return getManHH().getBucKr();
    }
}
