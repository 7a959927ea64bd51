/*
 * Creates rubrik rows for every mandant, then moves freeitemsdef rows from tab numbers to the new
 * rubrik keys. execute collects the distinct mandanten and inserts one rubrik row per RUBRIKEN
 * entry for each of them under haushalt '0000'. It then runs convertFreifelder once. With two
 * mandanten that makes ten inserts followed by five updates.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ConvertTabs2Rubriken {

    /**
     * One entry per rubrik, read through the RBK_ indices below: old tab number, new key,
     * description, visibility flag and position. Keys and descriptions are stored with their
     * padding exactly as written here.
     */
    private final static Object RUBRIKEN[][] = {
        {1, "KAUFMDAT", "Kaufm. Daten                                     ", "",  10},
        {2, "TECHDAT ", "Techn. Daten                                     ", "",  20},
        {3, "ZUSATZ  ", "Zusatzdaten                                      ", "",  30},
        {4, "ERSTERF ", "Ersterfassung                                    ", "",  40},
        {9, "NICHTSIB", "nicht sichtbar                                   ", "N",  0},
    };

    private final static int RBK_ALTER_SCHLUESSEL = 0;
    private final static int RBK_NEUER_SCHLUESSEL = 1;
    private final static int RBK_BEMERKUNG  = 2;
    private final static int RBK_SICHTBAR   = 3;
    private final static int RBK_POS        = 4;

    /**
     * The group by returns each mandant once, so the inserts below happen once per mandant.
     */
    private static List getAllMandanten (AbstractSql sql)
    throws Exception {
        ArrayList mandantenList = new ArrayList();
        ResultSet rs = sql.executeQuery("SELECT mandant from mandanten group by (mandant)"   ,null);
        try {
            while (rs.next()) {
                // mandant
                String mandant = rs.getString("mandant");
                mandantenList.add(mandant);
            }
        }
        finally {
            sql.close(rs);
        }
        return mandantenList;
    }

    private static String SQL_FREEITEMS = "UPDATE freeitemsdef set rubrik=? WHERE tabNr=? ";

    /**
     * The update has no mandant condition, so each old tabNr is mapped to its new key in every
     * freeitemsdef row that carries it.
     */
    private static void convertFreifelder(AbstractSql sql) throws SQLException, ParseException {
        for (int i=0; i<RUBRIKEN.length; i++) {
            Object[] parms;
            parms = new Object[] { RUBRIKEN[i][RBK_NEUER_SCHLUESSEL], RUBRIKEN[i][RBK_ALTER_SCHLUESSEL] };
            sql.executeUpdate(SQL_FREEITEMS, parms);
        }
    }

    public static void execute(AbstractSql sql) throws Exception {
        List mandanten = getAllMandanten(sql);
        for (int j=0; j<mandanten.size(); j++) {
            for (int i=0; i<RUBRIKEN.length; i++) {
                // The order must match the placeholders of the insert, because haushalt is fixed
                // in the statement text and takes no parameter.
                Object[] parms = new Object[] {
                        (String) mandanten.get(j),
                        RUBRIKEN[i][RBK_NEUER_SCHLUESSEL],
                        RUBRIKEN[i][RBK_BEMERKUNG],
                        RUBRIKEN[i][RBK_SICHTBAR],
                        RUBRIKEN[i][RBK_POS],
                };

                sql.executeUpdate(
                    "INSERT INTO rubrik (mandant, haushalt, rubrik, bezeichnung, sichtbar, pos) VALUES(?, '0000', ?, ?, ?, ?)",
                    parms);
            }
        }
        convertFreifelder(sql);
    }
}
