/*
 * Renames the barcode layouts Datei and Zebra to @Datei and @Zebra in every mandanten row, in
 * their B2Convert.fill width-20 form. It then gives each row an etibesch of Standard when its
 * layout is non-blank, and a blank one otherwise. All rows are read into memory and the result set
 * is closed before the per-row updates run.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;

public class ConvertMandantenBarcode {

    public static void execute(final AbstractSql sql) throws Exception {
        final ArrayList<ArrayList<String>> values = new ArrayList<>();

        // The where clause compares against the width-20 filled form, so only rows stored in
        // exactly that form are renamed.
        sql.executeUpdate("update mandanten set barcodelayout=? where barcodelayout=?", new Object[]{B2Convert.fill("@Datei",20), B2Convert.fill("Datei",20)});
        sql.executeUpdate("update mandanten set barcodelayout=? where barcodelayout=?", new Object[]{B2Convert.fill("@Zebra",20), B2Convert.fill("Zebra",20)});

        final ResultSet rs = sql.executeQuery("select mandant, haushalt, barcodelayout from mandanten", null);
        try {
            while (rs.next()) {
                final String mandant = rs.getString("mandant");
                final String haushalt = rs.getString("haushalt");
                String barcodelayout = rs.getString("barcodelayout");

                // A null layout is filled from an empty string, so the update below also writes
                // the filled form back in place of null.
                barcodelayout = B2Convert.fill(barcodelayout == null ? "" : barcodelayout, 20);

                final ArrayList<String> rowList = new ArrayList<>();
                rowList.add(mandant);
                rowList.add(haushalt);
                rowList.add(barcodelayout);
                values.add(rowList);
            }
        } finally {
            sql.close(rs);
        }

        // The updates run over the copied list after the cursor has been closed, not while the
        // select is still open.
        for (final ArrayList<String> rowList : values) {
            final String mandant = rowList.get(0);
            final String haushalt = rowList.get(1);
            final String barcodelayout = rowList.get(2);
            // For example, a layout of "@Zebra" gives "Standard", while a null or all-space layout
            // gives a filled blank etibesch.
            final String etibesch = B2Convert.fill(barcodelayout.trim().length() == 0 ? "" : "Standard", 20);
            sql.executeUpdate("update mandanten set etibesch=?, barcodelayout=? where mandant=? and haushalt=?", new Object[]{etibesch, barcodelayout, mandant, haushalt});
        }
    }
}
