/*
 * Settings group for a schema-less database class. It differs from MariaDBConfig only in name and
 * label and shares the default "localhost:3306/kai".
 */
package de.ixnovo.setup;

/**
 * MySQL settings (database class MySql).
 */
public class MySqlDBConfig extends DBConfig {

    public MySqlDBConfig(String nameKey, String classKey, String userKey, String passwordKey) {
        super(nameKey, classKey, null, userKey, passwordKey, "localhost:3306/kai");
    }

    @Override
    public String getName() {
        return "MySql";
    }

    @Override
    public String getBezeichnung() {
        return "MySQL";
    }
}
