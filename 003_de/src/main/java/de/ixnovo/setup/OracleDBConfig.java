/*
 * Settings group for a database class with a schema. The caller supplies the schema key, and the
 * name defaults to "localhost:1521/kai".
 */
package de.ixnovo.setup;

/**
 * Oracle settings (database class Oracle).
 */
public class OracleDBConfig extends DBConfig {

    public OracleDBConfig(String nameKey, String classKey, String schemaKey, String userKey, String passwordKey) {
        super(nameKey, classKey, schemaKey, userKey, passwordKey, "localhost:1521/kai");
    }

    @Override
    public String getName() {
        return "Oracle";
    }

    @Override
    public String getBezeichnung() {
        return "Oracle";
    }
}
