/*
 * Rewrites each connections url that contains "/servlet/Servlet" so that every occurrence becomes
 * "/server", and updates the row by mandant and name; try-with-resources closes the result set.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

/**
 * URLs der Connections umstellen:
 * <br>
 * "/servlet/Servlet" ersetzen durch "/server"
 *
 */
public class ConvertAnlBuConnections {
    public static void execute(AbstractSql sql) throws Exception {
        try (ResultSet rsCon = sql.executeQuery("select mandant, name, url from connections", null)) {
            while (rsCon.next()) {
                String mandant, name, url;
                mandant = rsCon.getString(1);
                name = rsCon.getString(2);
                url = rsCon.getString(3);

                if (!url.trim().isEmpty() && url.contains("/servlet/Servlet")) {
                    url = url.replaceAll("/servlet/Servlet", "/server");
                    sql.executeUpdate("update connections set url=? where mandant=? and name=?",
                            new Object[]{url, mandant, name});
                }
            }
        }
    }
}
