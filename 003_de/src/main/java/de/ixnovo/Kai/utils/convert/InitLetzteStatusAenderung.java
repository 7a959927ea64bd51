/*
 * Copies the date and user of each item's most recent change to the field kzAbgang into inventar's
 * datumstatusaenderung and useridstatusaenderung. One query over hisdetail, left-joined to
 * historie, supplies the candidates, and each row becomes a single update. Exceptions are logged
 * and rethrown, and the timer is stopped either way.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.logging.Level;

public class InitLetzteStatusAenderung {

    /**
     * Sucht alle Änderungen des Status (Feldname kzAbgang) und hebt den letzten davon in den Inventaren ab.
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        B2Protocol.getInstance().startTimer(Level.SEVERE, "InitLetzteStatusAenderung");
        try {
            // Grouping also by userid gives one row per item and user. Ordering by timestamp
            // ascending within each item means the last row processed carries the latest change,
            // and its update overwrites those of earlier rows.
            ResultSet rs = sql.executeQuery("select hd.mandant,hd.haushalt,hd.nummer,h.userid,max(hd.zeitstempel) as ts from hisdetail hd " +
                    "left join historie h on hd.mandant=h.mandant and hd.haushalt=h.haushalt and hd.nummer=h.nummer and hd.zeitstempel=h.zeitstempel " +
                    "where hd.feldname='kzAbgang' group by hd.mandant,hd.haushalt,hd.nummer,h.userid order by hd.mandant,hd.haushalt,hd.nummer,ts",null);
            try {
                while(rs.next()) {
                    String m = rs.getString(1);
                    String h = rs.getString(2);
                    String n = rs.getString(3);
                    String u = rs.getString(4);
                    String z = rs.getString(5);
                    // A row without a matching historie entry has a null userid from the left join
                    // and is skipped; only the first eight characters of the timestamp are stored.
                    if (u != null && z != null) {
                        if (sql.executeUpdate("update inventar set datumstatusaenderung=?, useridstatusaenderung=? where mandant=? and haushalt=? and nummer=?",
                                new Object[]{z.substring(0, 8), u, m, h, n}) == 0) {
                            // Zero updated rows means no inventar row has this key; the case is
                            // logged as severe and the loop moves on.
                            B2Protocol.getInstance().severe("Kein Inventar für Änderungsatz " + m + "|" + h + "|" + n + " gefunden.");
                        }
                    }
                }
            } finally {
                sql.close(rs);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        } finally {
            B2Protocol.getInstance().stopTimer(Level.SEVERE, "InitLetzteStatusAenderung");
        }
    }

}
