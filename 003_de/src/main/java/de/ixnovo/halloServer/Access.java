package de.ixnovo.halloServer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Microsoft Access database file, read through the UCanAccess JDBC driver; one connection per
 * file name.
 */
public class Access extends AbstractSql {
    private static final Map<String, Access> INSTANCES = new HashMap<>();

    private Access(String dbName) throws SQLException {
        super(dbName, null, null, null);
    }

    @Override
    protected String getUrl() {
        return "jdbc:ucanaccess://" + name;
    }

    public static synchronized Access getInstance(String dbName) throws SQLException {
        Access a = INSTANCES.get(dbName);
        if (a == null) {
            a = new Access(dbName);
            INSTANCES.put(dbName, a);
        }
        return a;
    }
}
