package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class SetGangFertig {

    /**
     * <p>Setzt die Einträge in der Gangtabelle auf Status 2 für alle Abis mit Status 4.</p>
     * @param sql
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            // Every abi with status 4 sets all its gangliste entries to status 2; rerunning
            // changes nothing further.
            ResultSet rs = sql.executeQuery("select mandant, haushalt, abinummer from abistamm where status=4", null);
            try {
                while (rs.next()) {
                    sql.executeUpdate("update gangliste set status=2 where mandant=? and haushalt=? and abinummer=?",
                            new Object[] {rs.getString(1), rs.getString(2), rs.getString(3)});
                }
            } finally {
                sql.close(rs);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }

}
