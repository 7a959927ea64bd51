package de.ixnovo.halloServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MySQL, reached through the MariaDB driver (it speaks the MySQL protocol). Names as for
 * {@link MariaDB}.
 */
public class MySql extends MariaDB {

    private static final Map<String, AbstractSql> INSTANCES = new ConcurrentHashMap<>();

    protected MySql(String name, String schema, String user, String password) {
        super(name, schema, user, password);
    }

    public static AbstractSql getInstance(String name, String schema, String user, String password) {
        return INSTANCES.computeIfAbsent(name + "|" + schema + "|" + user, k -> new MySql(name, schema, user, password));
    }

    /** The database by name alone (user and password, where needed, in the JDBC URL). */
    public static AbstractSql getInstance(String name) {
        return getInstance(name, null, null, null);
    }
}
