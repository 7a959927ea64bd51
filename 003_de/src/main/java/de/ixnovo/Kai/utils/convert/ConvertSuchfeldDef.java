/*
 * Copies search-field positions from the suchfelddef table into freeitemsdef: each non-blank
 * refname column of a suchfelddef row names a free item whose suchfeldnr is set to that column's
 * index. One key is built per row from mandant, haushalt, haupttyp and untertyp, and only its name
 * changes between columns.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ConvertSuchfeldDef {

    public static void execute(final AbstractSql sql) throws Exception {
        try {
            final ResultSet rsSuch = sql.executeQuery("select * from suchfelddef", null);
            try {
            while (rsSuch.next()) {
                final DtaFreeItemPKey pKey = new DtaFreeItemPKey();
                pKey.typeKey.hauptTypeKey.manHH.mandant.setContent(rsSuch.getString("mandant"));
                pKey.typeKey.hauptTypeKey.manHH.haushalt.setContent(rsSuch.getString("haushalt"));
                pKey.typeKey.hauptTypeKey.haupttyp.setContent(rsSuch.getString("haupttyp"));
                pKey.typeKey.untertyp.setContent(rsSuch.getString("untertyp"));
                // The column index becomes the stored number, e.g. refname3 = "Betrag" sets
                // suchfeldnr "3" on the item named "Betrag".
                for (int i = 1; i <= 6; i++) {
                    final String refName = rsSuch.getString("refname" + i);
                    // Null or whitespace-only names are skipped, so no update runs for an empty
                    // column.
                    if (refName != null && refName.trim().length() > 0) {
                        pKey.name.setContent(refName);
                        final String suchfeldnr = "" + i;
                        sql.executeUpdate("update freeitemsdef set suchfeldnr=? where " + pKey.getWhereString(), new Object[]{suchfeldnr, pKey});
                    }
                }
            }
            } finally {
                // Closes the result set even when an update fails partway.
                sql.close(rsSuch);
            }
        } catch (final Exception e) {
            B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertSuchfeldDef]: " + e.getMessage());
            // Errors are logged and rethrown, so the caller sees that suchfeldnr may be set only in
            // part of the rows.
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }
}
