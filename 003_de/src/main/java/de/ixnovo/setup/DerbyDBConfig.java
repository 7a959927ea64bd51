/*
 * Settings group for an embedded database class. Every key, including the optional schema key, and
 * the default name come from the caller.
 */
package de.ixnovo.setup;

/**
 * Derby (eingebettet) settings (database class Derby).
 */
public class DerbyDBConfig extends DBConfig {

    public DerbyDBConfig(String nameKey, String classKey, String schemaKey, String userKey, String passwordKey, String defaultName) {
        super(nameKey, classKey, schemaKey, userKey, passwordKey, defaultName);
    }

    @Override
    public String getName() {
        return "Derby";
    }

    @Override
    public String getBezeichnung() {
        return "Derby (eingebettet)";
    }
}
