/*
 * Settings group for a database class without a schema. It passes a null schema key, so hasSchema
 * is false, and the name defaults to "localhost:3306/kai".
 */
package de.ixnovo.setup;

/**
 * MariaDB settings (database class MariaDB).
 */
public class MariaDBConfig extends DBConfig {

    public MariaDBConfig(String nameKey, String classKey, String userKey, String passwordKey) {
        super(nameKey, classKey, null, userKey, passwordKey, "localhost:3306/kai");
    }

    @Override
    public String getName() {
        return "MariaDB";
    }

    @Override
    public String getBezeichnung() {
        return "MariaDB";
    }
}
