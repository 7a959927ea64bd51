package de.ixnovo.Kai;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.List;
import java.util.function.Predicate;

/**
 * Holds one user's rights for one mandant/buckr pair as three levels: 0 global, 1 mandant, 2
 * buckr. Each level has five profile digits plus ten org-unit and ten sub-unit patterns.
 */
public class Rights {
    private int[][] profile = null;
    private String[][] orgEinheiten = null;
    private String[][] unterEinheiten = null;
    
    public Rights() {
        resetRights();
    }
    
    /**
     * Every level starts as all zeros and blank patterns. A level left unset therefore grants
     * nothing beyond the NOP values, and its patterns count as unrestricted.
     */
    private void resetRights() {
        // Rechte-Profil: 3 Ebenen x 5 Levels
        profile = new int[][] {
            {0,0,0,0,0},            // [0] = Global
            {0,0,0,0,0},            // [1] = Mandant-Level
            {0,0,0,0,0}};           // [2] = Haushalt-Level

        // für jede Ebene 10 Org-Einheiten ...
        orgEinheiten = new String[][] {
            {"","","","","","","","","",""},    // [0] = Global
            {"","","","","","","","","",""},    // [1] = Mandant-Level
            {"","","","","","","","","",""}};   // [2] = Haushalt-Level

        // für jede Ebene 10 Unter-Einheiten ...
        unterEinheiten = new String[][] {
            {"","","","","","","","","",""},    // [0] = Global
            {"","","","","","","","","",""},    // [1] = Mandant-Level
            {"","","","","","","","","",""}};   // [2] = Haushalt-Level
    }
    
    public void setRightsFor(ServiceProvider serviceProvider, User user, DtaMandantPKey manHH) {
        setRightsFor(serviceProvider, user, manHH.mandant.getContent().trim(), manHH.haushalt.getContent().trim());
    }
    
    /**
     * Rebuilds all three levels from the user's permission list. A mandant-level entry overrides
     * the global one; if there is none, the global level is inherited. The buckr level works the
     * same way against the mandant level.
     */
    public void setRightsFor(ServiceProvider serviceProvider, User user, String mandant, String buckr) {
        resetRights();
        
        try {
            List<Permission> permList = serviceProvider.getUserService().getAllPermissions(user, user);
            // If several blank-mandant permissions exist, each one overwrites the last, so the
            // final one in list order wins.
            permList.stream().filter(p -> p.getMandant().isBlank()).forEach(p -> {
                profile[0][0] = p.getP_online();
                profile[0][1] = p.getP_offline();
                profile[0][2] = p.getP_anl();
                profile[0][3] = p.getP_config();
                profile[0][4] = p.getP_admin();
                for (int i=0; i<10; i++) {
                    // Assumes getOeList and getBeList each hold at least ten entries; a shorter
                    // array throws ArrayIndexOutOfBoundsException here.
                    orgEinheiten[0][i] = p.getOeList()[i];
                    unterEinheiten[0][i] = p.getBeList()[i];
                }
            });
    
            // A blank or null mandant leaves levels 1 and 2 at their reset zeros. Buckr is ignored
            // entirely in that case.
            if (mandant != null && ! mandant.isBlank()) {
                Predicate<Permission> ofMandant = p -> mandant.equals(p.getMandant()) && (p.getBuckr() == null || p.getBuckr().isBlank());
                if (permList.stream().anyMatch(ofMandant)) {
                    permList.stream().filter(ofMandant).forEach(p -> {
                        profile[1][0] = p.getP_online();
                        profile[1][1] = p.getP_offline();
                        profile[1][2] = p.getP_anl();
                        profile[1][3] = p.getP_config();
                        profile[1][4] = p.getP_admin();
                        for (int i=0; i<10; i++) {
                            orgEinheiten[1][i] = p.getOeList()[i];
                            unterEinheiten[1][i] = p.getBeList()[i];
                        }
                    });
                } else {
                    // This assigns the same array, not a copy, so level 1 and level 0 share
                    // storage from here on. A later write to either one shows in both.
                    profile[1] = profile[0];            // Mandant-Ebene bekommt globale Einschränkungen
                    orgEinheiten[1] = orgEinheiten[0];  // dto für Org-Einheiten
                    unterEinheiten[1] = unterEinheiten[0];  // dto für Unter-Einheiten
                }
    
                // Buckr is only evaluated inside the mandant branch, because a buckr permission
                // must match both mandant and buckr.
                if (buckr != null && ! buckr.isBlank()) {
                    Predicate<Permission> ofBuckr = p -> mandant.equals(p.getMandant()) && buckr.equals(p.getBuckr());
                    if (permList.stream().anyMatch(ofBuckr)) {
                        permList.stream().filter(ofBuckr).forEach(p -> {
                            profile[2][0] = p.getP_online();
                            profile[2][1] = p.getP_offline();
                            profile[2][2] = p.getP_anl();
                            profile[2][3] = p.getP_config();
                            // Level 2 never carries admin, which matches the check in
                            // granted(level, permission) that rejects admin queries at level 2.
                            profile[2][4] = 0;  // ergibt kein Sinn, in der Configuration eines Haushalts irgendwas zu administrieren!
                            for (int i=0; i<10; i++) {
                                orgEinheiten[2][i] = p.getOeList()[i];
                                unterEinheiten[2][i] = p.getBeList()[i];
                            }
                        });
                    } else {
                        // Shares the level-1 arrays. These may in turn be the level-0 arrays when
                        // the mandant had no own entry.
                        profile[2] = profile[1];            // Haushalt-Ebene bekommt globale Einschränkungen (des Mandanten)
                        orgEinheiten[2] = orgEinheiten[1];  // dto für Org-Einheiten
                        unterEinheiten[2] = unterEinheiten[1];  // dto für Unter-Einheiten
                    }
                }
            }
        } catch (ServiceException e) {
            // The checked ServiceException is wrapped, so callers see an unchecked failure instead
            // of an empty profile.
            throw new RuntimeException(e);
        }
    }

    /** Liefert alle Rechte(mit Einschränkungen) */
    public int[][] getProfile() {
        // Returns the internal array itself, so changes made by the caller alter this object's
        // rights.
        return profile;
    }

    public String[][] getOrgEinheiten() {
        return orgEinheiten;
    }

    public String[][] getUnterEinheiten() {
        return unterEinheiten;
    }

    /**
     * Concatenates the level's digits. For example, online 2, offline 1 and the rest 0 gives
     * "21000".
     */
    public String getProfile(int level) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<getProfile()[level].length; i++) {
            sb.append(getProfile()[level][i]);
        }
        return sb.toString();
    }

    /**
     * Checks levels from buckr down to global and returns true on the first pattern that matches.
     * The match uses the pattern padded to 10 characters and uppercased.
     */
    public boolean grantedOE(String orgEinheit) {
        boolean foundOne = false;
        for (int i=2; i>=0; i--) {
            for (int j=0; j<getOrgEinheiten()[i].length; j++) {
                String oe = getOrgEinheiten()[i][j];
                if (oe == null || oe.isBlank()) {
                    continue;
                }

                // UND DANN NOCH PRÜFEN, WELCHE ORG-EINHEITEN ZUGELASSEN SIND
                foundOne = true;
                if (Methods.checkPattern(Methods.padRight(oe, 10).toUpperCase(), orgEinheit))
                    return true;
            }
        }
        // Falls für diesen Mandant KEINE (über 0-en hinaus) speziellen Org-Einheiten
        // angegeben sind, gibt es einen (impliziten) generellen Zugriff ...
        if (! foundOne) return true;
        else return false;
    }

    /**
     * Same rule as grantedOE, but the 4-character padded sub-unit pattern is matched against org
     * unit and sub unit concatenated.
     */
    public boolean grantedUE(String orgEinheit, String unterEinheit) {
        boolean foundOne = false;
        for (int i=2; i>=0; i--) {
            for (int j = 0; j < getUnterEinheiten()[i].length; j++) {
                String ue = getUnterEinheiten()[i][j];
                if (ue == null || ue.isBlank()) {
                    continue;
                }

                // UND DANN NOCH PRÜFEN, WELCHE UNTER-EINHEITEN ZUGELASSEN SIND
                foundOne = true;
                if (Methods.checkPattern(Methods.padRight(ue, 4).toUpperCase(), orgEinheit + unterEinheit)) {
                    return true;
                }
            }
        }
        // Falls für diesen Mandant KEINE (über 0-en hinaus) speziellen Unter-Einheiten
        // angegeben sind, gibt es einen (impliziten) generellen Zugriff ...
        if (! foundOne) return true;
        else return false;
    }


    /** Liefert, ob die gewünschte Berechtigung auf der übergebenen Ebene gewährt ist */
    public boolean granted(final int level, final int permission) {
        // Any permission at 40 or above is an admin code. Admin is never stored at level 2, so
        // such a query there is a programming error.
        if (level==UserSession.BUCKR && permission >= UserSession.ADMIN)
            throw new RuntimeException("Fehlerhafte Berechtigungs-Abfrage: Admin-Berechtigung auf Buchungkreis-Ebene ist unzulässig.");
        return granted(getProfile()[level], permission);
    }

    /**
     * Uses the buckr level, which already holds the inherited mandant or global values when no
     * narrower entry exists.
     */
    public boolean granted(int permission) {
        return granted(UserSession.BUCKR, permission);
    }

    /**
     * Liefert TRUE, wenn die erlaubte Berechtigungs-Stufe dem gewünschten Level
     * entspricht oder darüberliegt.
     * Beispiel 1:  Erlaubte Berechtigung: ONLINE_AENDERN angefragte Berechtigung: ONLINE_ANZEIGEN
     * --> Ergebnis: GRANTED!
     * Beispiel 2:  Erlaubte Berechtigung: ONLINE_ANZEIGEN angefragte Berechtigung: ONLINE_AENDERN
     * --> Ergebnis: DENIED!
     *
     * @return true falls Element erlaubt
     */
    public static boolean granted(int[] profile, final int permission) {
        // The tens digit selects the profile slot and the units digit is the minimum value
        // required. For example, ANL_ZUORDNEN 23 checks profile[2] >= 3. Any code outside 0..49
        // indexes out of bounds.
        return (profile[permission/10] >= permission%10);
    }

}
