/*
 * Removes history detail rows for pattern fields whose musterflag in freeitemsdef is "N". It also
 * removes the history header they belonged to once that header has no details left. Candidates are
 * details whose nummer lies between the two literal bounds and whose feldname starts with '#'. For
 * each one, the item's haupttyp and untertyp are read from inventar, then the field's musterflag
 * from freeitemsdef. Only an exact "N" leads to deletion, so a missing inventory row, a missing
 * field definition or any other flag keeps the detail.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ReorgMusterHistorie {

    /**
     * Sucht Feldänderungen in Musterfeldern von Mustergegenständen und löscht
     * diese.
     * @param sql Datenbankverbindung
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        // Lösche Änderungen in nicht ausgewiesenen Musterfeldern
        try {
            String mandant, haushalt, nummer, zeitstempel, lfdnr, name, haupttyp, untertyp, musterflag;
            // Rows come ordered by key, timestamp and lfdnr. Each candidate triggers up to four
            // further statements, so run time grows with the number of matching details.
            ResultSet rsinv, rsfid, rshis, rshid = sql.executeQuery("select mandant, haushalt, nummer, zeitstempel, lfdnr, feldname from hisdetail where nummer>'9800000000                    ' and nummer<'9999999999                    ' and feldname like '#%' order by mandant, haushalt, nummer, zeitstempel, lfdnr", null);
            try {
                while (rshid.next()) {
                    mandant = rshid.getString(1);
                    haushalt = rshid.getString(2);
                    nummer = rshid.getString(3);
                    zeitstempel = rshid.getString(4);
                    lfdnr = rshid.getString(5);
                    name = rshid.getString(6);
                    rsinv = sql.executeQuery("select haupttyp, untertyp from inventar where mandant=? and haushalt=? and nummer=?", new Object[]{mandant, haushalt, nummer});
                    try {
                        if (rsinv.next()) {
                            haupttyp = rsinv.getString(1);
                            untertyp = rsinv.getString(2);
                            rsfid = sql.executeQuery("select musterflag from freeitemsdef where mandant=? and haushalt=? and haupttyp=? and untertyp=? and name=?", new Object[]{mandant, haushalt, haupttyp, untertyp, name});
                            try {
                                if (rsfid.next()) {
                                    musterflag = rsfid.getString(1);
                                    if ("N".equals(musterflag)) {
                                        // The delete targets exactly one detail by its full key
                                        // including lfdnr; the header check below runs after every
                                        // single delete.
                                        sql.executeUpdate("delete from hisdetail where mandant=? and haushalt=? and nummer=? and zeitstempel=? and lfdnr=?", new Object[]{mandant, haushalt, nummer, zeitstempel, lfdnr});
                                        // Example: a header with three deletable details stays
                                        // after the first two deletes (counts 2, then 1) and is
                                        // removed after the third, when the count reaches 0.
                                        rshis = sql.executeQuery("select count(*) from hisdetail where mandant=? and haushalt=? and nummer=? and zeitstempel=?", new Object[]{mandant, haushalt, nummer, zeitstempel});
                                        try {
                                            if (rshis.next()) {
                                                // Historieneintrag nur löschen, wenn keine Details mehr vorhanden sind
                                                if (rshis.getInt(1) == 0) {
                                                    sql.executeUpdate("delete from historie where mandant=? and haushalt=? and nummer=? and zeitstempel=?", new Object[]{mandant, haushalt, nummer, zeitstempel});
                                                }
                                            }
                                        } finally {
                                            sql.close(rshis);
                                        }
                                    }
                                }
                            } finally {
                                sql.close(rsfid);
                            }
                        }
                    } finally {
                        sql.close(rsinv);
                    }
                }
            } finally {
                sql.close(rshid);
            }
        } catch (Exception e) {
            // Errors are logged and passed on to the caller.
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }




}
