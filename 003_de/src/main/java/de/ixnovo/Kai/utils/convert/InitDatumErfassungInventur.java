/*
 * Fills the inventory columns datumerfassung and datumletzteinvent from the history table in one
 * batch run. Two grouped history queries build in-memory maps. Both maps use the same key, built
 * from mandant, haushalt and nummer. The first map holds each item's earliest timestamp, and the
 * second its latest timestamp among entries whose text1 contains "(Inventur". The inventory rows
 * are then walked and looked up in both maps, and matching rows are updated through a JDBC batch.
 * Auto-commit is off, and the batch is committed every 100 rows and once more at the end.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class InitDatumErfassungInventur {
     /**
     * Setzt Erfassungs- und letztes Inventurdatum aller Inventare anhand der Historie.
     * @param sql Sql-Vermittler
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        // The timer is stopped in the outer finally, so the stop entry is written even when the
        // run fails.
        B2Protocol.startTimer(0, "InitDatumErfassungInventur");
        try {
            int invs = 0;
            // Counts only inventories outside the range bounded by the two fill values; the update
            // loop uses the same bounds, so this count is the total shown in the progress
            // messages.
            ResultSet rs = sql.executeQuery("select count(*) from inventar where not (nummer>=? and nummer<=?)",
                    new Object[] {
                            B2Convert.fill("98", 30, ' '),
                            B2Convert.fill("99", 30, '9')});
            try {
                if (rs.next()) {
                    invs = rs.getInt(1);
                }
            } finally {
                sql.close(rs);
            }
            B2Protocol.protocol(0, "Anzahl Inventare: "+invs);
            Map<String, String> datumerfassung = new HashMap<String, String>();
            ResultSet rshis = sql.executeQuery("select mandant, haushalt, nummer, min(zeitstempel) from historie group by mandant, haushalt, nummer", null);
            try {
                while (rshis.next()) {
                    // The key is mandant, haushalt and nummer, passed through B2Convert.fill with
                    // widths 3, 4 and 30. The update loop builds its lookup key the same way, so
                    // both sides must keep these widths in step. Only the first eight characters
                    // of the timestamp are stored.
                    datumerfassung.put(B2Convert.fill(rshis.getString(1),3)+
                                    B2Convert.fill(rshis.getString(2),4)+
                                    B2Convert.fill(rshis.getString(3),30),
                            rshis.getString(4).substring(0,8));
                }
            } finally {
                sql.close(rshis);
            }
            B2Protocol.protocol(0, "Anzahl Erfassungszeitpunkte: "+datumerfassung.size());
            Map<String, String> datumletzteinvent = new HashMap<String, String>();
            // Same key scheme, but it takes max(zeitstempel) over entries whose text1 contains
            // "(Inventur", so items never inventoried get no entry here.
            rshis = sql.executeQuery("select mandant, haushalt, nummer, max(zeitstempel) from historie where text1 like '%(Inventur%' group by mandant, haushalt, nummer", null);
            try {
                while (rshis.next()) {
                    datumletzteinvent.put(B2Convert.fill(rshis.getString(1),3)+
                                    B2Convert.fill(rshis.getString(2),4)+
                                    B2Convert.fill(rshis.getString(3),30),
                            rshis.getString(4).substring(0,8));
                }
            } finally {
                sql.close(rshis);
            }
            B2Protocol.protocol(0, "Anzahl Inventurzeitpunkte: "+datumletzteinvent.size());
            int ct = 0;
            int batchcount = 0;
            String mandant, haushalt, nummer;
            String datum1, datum2;
            Connection con = sql.getConnection();
            // With auto-commit off, each batch is committed as one unit; the finally block turns
            // it back on before the connection is released.
            con.setAutoCommit(false);
            PreparedStatement statement = con.prepareStatement("update inventar set datumletzteinvent=?, datumerfassung=? where mandant=? and haushalt=? and nummer=?");
            rs = sql.executeQuery("select mandant, haushalt, nummer from inventar where not (nummer>=? and nummer<=?)",
                    new Object[] {
                        B2Convert.fill("98", 30, ' '),
                        B2Convert.fill("99", 30, '9')});
            try {
                while (rs.next()) {
                    mandant = B2Convert.fill(rs.getString(1), 3);
                    haushalt = B2Convert.fill(rs.getString(2), 4);
                    nummer = B2Convert.fill(rs.getString(3), 30);
                    datum1 = datumerfassung.get(mandant+haushalt+nummer);
                    datum2 = datumletzteinvent.get(mandant+haushalt+nummer);
                    // Items with neither date are skipped. If only one map has a value, the other
                    // is passed to setInParm as null. Parameters follow the statement order:
                    // inventory date first, capture date second.
                    if (datum1 != null || datum2 != null) {
                        sql.setInParm(statement, new Object[]{datum2, datum1, mandant, haushalt, nummer});
                        statement.addBatch();
                        batchcount++;
                        if (batchcount >= 100) {
                            try {
                                // Each element is the update count for the entry at that index, so
                                // i counts from 0 within the current batch of 100, not across the
                                // run; any count other than 1 is logged.
                                int results[] = statement.executeBatch();
                                for (int i = 0; i < results.length; i++) {
                                    if (results[i] != 1) {
                                        B2Protocol.protocol("Datensatz " + i + " wurde nicht aktualisiert.");
                                    }
                                }
                                con.commit();
                            } catch (BatchUpdateException be) {
                                B2Protocol.protocol(100, be.toString());
                                for (SQLException sqle = be.getNextException(); sqle != null; sqle = sqle.getNextException()) {
                                    B2Protocol.protocol(sqle.getMessage());
                                }
                                B2Protocol.getInstance().error(be);
                            }
                            statement.clearBatch();
                            batchcount = 0;
                        }
                    }
                    ct++;
                    // Progress counts every inventory read, updated or not, e.g. "3000/12500"
                    // after the third thousand.
                    if (ct % 1000 == 0) B2Protocol.protocol(0, ""+ct+"/"+invs);
                }
                try {
                    // Flushes the remaining fewer than 100 updates left after the loop, with the
                    // same logging and commit.
                    int results[] = statement.executeBatch();
                    for (int i = 0; i < results.length; i++)
                        if (results[i] != 1)
                            B2Protocol.protocol("Datensatz "+i+" wurde nicht aktualisiert.");
                    con.commit();
                } catch (BatchUpdateException be) {
                    B2Protocol.protocol(100, be.toString());
                    for(SQLException sqle = be.getNextException(); sqle!=null; sqle = sqle.getNextException()) {
                        B2Protocol.protocol(sqle.getMessage());
                    }
                    B2Protocol.getInstance().error(be);
                }
            } finally {
                sql.close(rs);
                statement.close();
                con.setAutoCommit(true);
                sql.releaseConnection(con);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        } finally {
            B2Protocol.stopTimer(0, "InitDatumErfassungInventur");
        }
    }
}
