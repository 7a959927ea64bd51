/*
 * Replaces the passwd value of every benutzer row with the result of B2Utils.crypt applied to it
 * with argument 8.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class CryptPasswords {

    public static void execute(AbstractSql sql) throws Exception {
        ResultSet rs = sql.executeQuery("select userid, passwd from benutzer", null);
        try {
            while (rs.next()) {
                String userID = rs.getString(1);
                String passwd = rs.getString(2);
                // The stored value is fed in as it stands, so a second run processes values that
                // were already converted.
                sql.executeUpdate("update benutzer set passwd=? where userid=?", new Object[] {B2Utils.crypt(passwd, 8),userID});
            }
        } finally {
            sql.close(rs);
        }
    }
}
