/*
 * Settings group for a file-based database class. Like DerbyDBConfig, it takes every key and its
 * default name from the caller; only the name and label are fixed here.
 */
package de.ixnovo.setup;

/**
 * SQLite (Datei) settings (database class SQLite).
 */
public class SQLiteConfig extends DBConfig {

    public SQLiteConfig(String nameKey, String classKey, String schemaKey, String userKey, String passwordKey, String defaultName) {
        super(nameKey, classKey, schemaKey, userKey, passwordKey, defaultName);
    }

    @Override
    public String getName() {
        return "SQLite";
    }

    @Override
    public String getBezeichnung() {
        return "SQLite (Datei)";
    }
}
