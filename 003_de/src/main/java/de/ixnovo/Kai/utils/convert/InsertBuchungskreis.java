/*
 * Adds a haushalt "0000" row named "Zentrale Stammdaten" to mandanten for each mandant that has a
 * row with a blank four-space haushalt but no "0000" row yet. Because of the not-exists check,
 * running it again inserts nothing for mandants that were already handled.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

public class InsertBuchungskreis {

    /**
     * Fügt für jeden Mandanten, dem er fehlt, den Buchungskreis 0000 (Zentrale Stammdaten) ein.
     * @param sql
     * @throws SQLException
     * @throws ParseException
     */
    public static void execute(AbstractSql sql) throws SQLException, ParseException {
        B2Protocol.startTimer(0, "Neuanlage Buchungskreis 0000");
        try {
            String mandant;
            ResultSet rs = sql.executeQuery("select m1.mandant from mandanten m1 where m1.haushalt='    ' and not exists(select 1 from mandanten m2 where m1.mandant=m2.mandant and m2.haushalt='0000')", null);
            try {
                while(rs.next()) {
                    mandant = rs.getString(1);
                    // The new rows get autoinvnum 0 and the formatter class GenericPattern10;
                    // columns not listed are left to the table's defaults.
                    sql.executeUpdate("insert into mandanten (mandant, haushalt, bezeichnung, autoinvnum, invnumformatclass) values(?,?,?,?,?)", new Object[] {
                            mandant,
                            "0000",
                            "Zentrale Stammdaten",
                            0,
                            "de.ixnovo.Kai.formatter.GenericPattern10"});
                    B2Protocol.protocol(0, "Mandant "+mandant+": Buchungskreis 0000 eingefügt.");
                }
            } finally {
                sql.close(rs);
            }
        } finally {
            // The timer is stopped even when a query or insert throws; those exceptions are not
            // caught here and go to the caller.
            B2Protocol.stopTimer(0, "Neuanlage Buchungskreis 0000");
        }
    }



}
