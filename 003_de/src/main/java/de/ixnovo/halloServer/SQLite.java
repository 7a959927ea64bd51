package de.ixnovo.halloServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SQLite (the laptop data base file). The name is the file; its JDBC driver (org.xerial:sqlite-jdbc)
 * must be on the class path.
 */
public class SQLite extends AbstractSql {

    private static final Map<String, AbstractSql> INSTANCES = new ConcurrentHashMap<>();

    protected SQLite(String name, String schema, String user, String password) {
        super(name, schema, user, password);
    }

    public static AbstractSql getInstance(String name, String schema, String user, String password) {
        return INSTANCES.computeIfAbsent(name, k -> new SQLite(name, schema, user, password));
    }

    /** The database by name alone (user and password, where needed, in the JDBC URL). */
    public static AbstractSql getInstance(String name) {
        return getInstance(name, null, null, null);
    }

    @Override
    protected String getUrl() {
        return "jdbc:sqlite:" + name;
    }

    @Override
    protected String identityColumn() {
        return "id INTEGER PRIMARY KEY AUTOINCREMENT";
    }
}
