package de.ixnovo.halloServer;

/**
 * SQLite as on the Android devices: the database file through the {@link SQLite} dialect and driver
 * (its getInstance gives the SQLite database of the name).
 */
public class SQLiteForAndroid extends SQLite {

    protected SQLiteForAndroid(String name, String schema, String user, String password) {
        super(name, schema, user, password);
    }
}
