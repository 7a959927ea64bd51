/*
 * Settings group for a database class without a schema. The default name follows host:port with a
 * ";databaseName=" part rather than a slash.
 */
package de.ixnovo.setup;

/**
 * Microsoft SQL Server settings (database class MSSql).
 */
public class MsSqlDBConfig extends DBConfig {

    public MsSqlDBConfig(String nameKey, String classKey, String userKey, String passwordKey) {
        super(nameKey, classKey, null, userKey, passwordKey, "localhost:1433;databaseName=kai");
    }

    @Override
    public String getName() {
        return "MSSql";
    }

    @Override
    public String getBezeichnung() {
        return "Microsoft SQL Server";
    }
}
