/*
 * Reports freeitemsdef field definitions whose format attributes differ between haushalt '0000'
 * and another haushalt of the same mandant, as warnings only; nothing is changed. execute first
 * collects the mandants with extinherit=0 and checks each, then does the same for those with
 * extinherit=1. checkFreeitemsForMandant runs one self-join per mandant and logs each differing
 * pair that Methods.checkHaushaltIsInherit accepts. Query errors pass up to execute, which logs
 * and rethrows them.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.Methods;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CheckDuplicateFreeItems {

    private static  void checkFreeitemsForMandant(AbstractSql sql, String mandant) throws Exception {
        // Pairs the '0000' row (s) with each higher haushalt (c) for the same name; a pair
        // qualifies when at least one listed attribute differs by SQL <>.
        String sqlString =
                "SELECT DISTINCT s.name, s.haushalt, c.haushalt " +
                        "FROM freeitemsdef s INNER JOIN freeitemsdef c ON s.mandant = c.mandant AND s.name = c.name AND s.haushalt < c.haushalt " +
                        "and (s.datatyp <> c.datatyp or s.len <> c.len or s.scale <> c.scale or s.dateformat <> c.dateformat or s.keyformat <> c.keyformat or s.fillchar <> c.fillchar " +
                        "or s.alignment <> c.alignment or s.numtyp <> c.numtyp" +
                        " or s.withleadingzeroes <> c.withleadingzeroes or s.withthousandseparator <> c.withthousandseparator or s.blankwhenzeroes <> c.blankwhenzeroes" +
                        " or s.aufteilung <> c.aufteilung) " +
                        "where s.mandant = ? and s.haushalt = '0000' ORDER BY s.name, s.haushalt";
        ResultSet rs = sql.executeQuery(sqlString, new Object[]{mandant});
        try {
            while (rs.next()) {
                String name = rs.getString(1);
                String haushalt = rs.getString(2);
                String compareHaushalt = rs.getString(3);
                // nur warnen
                if (Methods.checkHaushaltIsInherit(compareHaushalt, haushalt)) {
                    B2Protocol
                            .protocol("Warnung: Freifeld " + mandant + "-" + haushalt + "-" + name + " ist im Haushalt " + compareHaushalt + " unterschiedlich definiert. Bitte korrigieren.");
                }
            }
        }
        finally {
            // Closing in finally releases the result set even if the inherit check or the logging
            // throws.
            sql.close(rs);
        }
    }

    public static void execute(AbstractSql sql) throws Exception {
        List<String> standardMandantList = new ArrayList<>();
        try {
            ResultSet rs = sql.executeQuery("SELECT DISTINCT mandant FROM mandanten where extinherit=0", null);
            try {
                while (rs.next()) {
                    standardMandantList.add(rs.getString(1));
                }
            }
            finally {
                sql.close(rs);
            }
            for (String mandant : standardMandantList) {
                checkFreeitemsForMandant(sql, mandant);
            }

            // The list is reused for the second pass, and clearing it keeps extinherit=0 mandants
            // from being checked twice.
            standardMandantList.clear();
            rs = sql.executeQuery("SELECT DISTINCT mandant FROM mandanten where extinherit=1", null);
            try {
                while (rs.next()) {
                    standardMandantList.add(rs.getString(1));
                }
            }
            finally {
                sql.close(rs);
            }
            for (String mandant : standardMandantList) {
                checkFreeitemsForMandant(sql, mandant);
            }
        } catch (Exception e) {
            B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertDuplicateFreeItems]: " + e.getMessage());
            throw e;
        }
    }
}
