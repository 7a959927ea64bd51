package de.ixnovo.halloServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MariaDB. The name is a database on localhost:3306, or "host[:port]/database", or a whole
 * JDBC URL.
 */
public class MariaDB extends AbstractSql {

    private static final Map<String, AbstractSql> INSTANCES = new ConcurrentHashMap<>();

    protected MariaDB(String name, String schema, String user, String password) {
        super(name, schema, user, password);
    }

    public static AbstractSql getInstance(String name, String schema, String user, String password) {
        return INSTANCES.computeIfAbsent(name + "|" + schema + "|" + user, k -> new MariaDB(name, schema, user, password));
    }

    /** The database by name alone (user and password, where needed, in the JDBC URL). */
    public static AbstractSql getInstance(String name) {
        return getInstance(name, null, null, null);
    }

    @Override
    protected String getUrl() {
        return url("jdbc:mariadb:");
    }

    protected String url(String prefix) {
        if (name.startsWith("jdbc:")) return name;
        if (name.startsWith("//")) return prefix + name;
        return prefix + "//" + (name.contains("/") ? name : "localhost:3306/" + name);
    }
}
