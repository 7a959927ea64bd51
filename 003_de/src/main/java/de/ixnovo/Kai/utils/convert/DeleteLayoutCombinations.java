/*
 * Scans each layoutdef row, expands the combined group names in level1 to level6 into their
 * separate parts, and writes a protocol entry when the expanded list has more than six entries.
 * Nothing is written back to the table.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.Arrays;

public class DeleteLayoutCombinations {

    /**
     * Number of level columns read, level1 to level6.
     */
    private static final int MAXCOUNT = 6;

    public static void execute(AbstractSql sql) throws Exception {
        ResultSet rs = null;
        try {
            rs = sql.executeQuery("select userid, layout, level1, level2, level3, level4, level5, level6 from layoutdef", null);
            while (rs.next()) {
                String userid = rs.getString(1);
                String layout = rs.getString(2);

                // Eighteen slots hold the worst case of six levels that each expand to three
                // names; unused slots stay null.
                String level[] = new String[18];
                for (int i = 0; i< MAXCOUNT; i++)
                    level[i] = rs.getString(i+3);

                String newLevel[] = new String[18];
                int idx = 0;
                // For example, GebaeudeEtageRaum, HauptUnterTyp and Name expand to Gebaeude,
                // Etage, Raum, HauptTyp, UnterTyp and Name, which fills index 0 to 5.
                for (int i = 0; i< MAXCOUNT; i++) {
                    if (level[i].trim().equalsIgnoreCase("GebaeudeEtageRaum")) {
                        newLevel[idx++] = "Gebaeude";
                        newLevel[idx++] = "Etage";
                        newLevel[idx++] = "Raum";
                    }
                    else if (level[i].trim().equalsIgnoreCase("HauptUnterTyp")) {
                        newLevel[idx++] = "HauptTyp";
                        newLevel[idx++] = "UnterTyp";
                    }
                    else if (level[i].trim().equalsIgnoreCase("OrganisationBereich")) {
                        newLevel[idx++] = "Organisation";
                        newLevel[idx++] = "Bereich";
                    }
                    else {
                        newLevel[idx++] = level[i];
                    }
                }

                // Rows whose levels needed no expansion compare equal and are skipped.
                if (!Arrays.equals(level, newLevel)) {
                    // A non-blank entry at index 6 means the expanded list no longer fits the six
                    // level columns; for example, two three-part names plus one plain entry give
                    // seven entries.
                    if (newLevel[6] != null && newLevel[6].trim().length() > 0) {
                        B2Protocol.protocol("Konvertierung Listendefinition " + userid + "/" + layout + ": Zuviele Gruppenstufen vorhanden.");
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and passed on to the caller, and the finally block still closes
            // the cursor.
            B2Protocol.getInstance().error(e);
            throw e;
        } finally {
            sql.close(rs);
        }
    }
}
