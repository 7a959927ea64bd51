/*
 * Logs one line per row for each inventar nummer that the same mandant uses in more than one
 * haushalt, naming mandant, haushalt and nummer; no data is changed. Numbers from '9800000000' to
 * '9999999999' are left out on both sides of the join. A failing query is logged and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class CheckDuplicateInventar {

    public static void execute(AbstractSql sql) throws Exception {
        try {
            // The range test compares strings, so it acts as a numeric range only for ten-digit
            // values; DISTINCT applies to the whole selected row.
            ResultSet rs = sql.executeQuery("select distinct(i1.haushalt), i1.mandant, i1.nummer from inventar i1 left join inventar i2 on i1.mandant=i2.mandant and i1.nummer=i2.nummer and i1.haushalt<>i2.haushalt " +
                    "where not (i1.nummer>='9800000000' and i1.nummer<='9999999999') and not (i2.nummer>='9800000000' and i2.nummer<='9999999999') " +
                    "order by i1.mandant, i1.nummer, i1.haushalt", null);
            try {
                while (rs.next()) {
                    String haushalt = rs.getString(1);
                    String mandant = rs.getString(2);
                    String nummer = rs.getString(3);
                    B2Protocol.protocol(0, "Inventarnummer doppelt vergeben: [" + mandant + "][" + haushalt + "][" + nummer + "]");
                }
            }
            finally {
                sql.close(rs);
            }
        } catch (Exception e) {
            B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [CheckDuplicateInventar]: " + e.getMessage());
            throw e;
        }
    }
}
