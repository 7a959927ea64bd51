package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

/**
 * Setzt in den Benutzerprofilen die letzte Stelle von "1" auf "2".
 */
public class AdjustAdministratorProfile {
    public static void execute(AbstractSql sql) throws Exception {
        ResultSet rs = null;
        try {
            // Every user profile is read once. An update runs only for profiles ending in "1".
            rs = sql.executeQuery("select userid, profil from benutzer", null);
            while (rs.next()) {
                String userid = rs.getString(1);
                String profile = rs.getString(2);

                // Endet das Profil auf "1", wird die letzte Stelle auf "2" gesetzt.
                if (profile.endsWith("1")) {
                    // The last character is swapped, for example "0101" becomes "0102". Running it
                    // again changes nothing.
                    profile = profile.substring(0, profile.length() - 1);
                    profile += "2";

                    sql.executeUpdate("update benutzer set profil=? where userid=?", new Object[]{profile, userid});
                }
            }
            // The result set is always closed. Errors are logged and swallowed, never
            // rethrown.
        } catch (Exception e) {
            B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [AdjustAdminstratorProfile]: " + e.getMessage());
            B2Protocol.getInstance().error(e);
        } finally {
            sql.close(rs);
        }
    }
}
