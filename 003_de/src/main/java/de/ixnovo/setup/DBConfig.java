/*
 * Holds one database's connection settings and moves them between a Properties object and public
 * fields, using the keys a subclass passes to the constructor. init reads the fields, the screen
 * or caller may edit them, validate checks them, and setValuesToProperties writes them back.
 * cleanUp resets the fields and writes the reset at once. A null schema or user key means the
 * database has no such setting; it is then neither read nor written.
 */
package de.ixnovo.setup;

import de.ixnovo.Exceptions.ServiceValidationException;

import java.util.Properties;

/**
 * Database settings under the given property keys: the database class (the de.ixnovo.halloServer
 * class name, the group's name), the database name (a path for the embedded databases, else
 * host[:port]/database or a jdbc URL), the schema where the database has one, user and password.
 */
public abstract class DBConfig implements Config {
    private final String nameKey;
    private final String classKey;
    private final String schemaKey;
    private final String userKey;
    private final String passwordKey;
    private final String defaultName;

    /**
     * These are edited directly; init fills them and setValuesToProperties writes them back.
     */
    public String dbName;
    public String dbSchema;
    public String dbUser;
    public String dbPassword;
    public boolean hasSchema;
    public boolean hasUser;

    protected DBConfig(String nameKey, String classKey, String schemaKey, String userKey, String passwordKey, String defaultName) {
        this.nameKey = nameKey;
        this.classKey = classKey;
        this.schemaKey = schemaKey;
        this.userKey = userKey;
        this.passwordKey = passwordKey;
        this.defaultName = defaultName;
        // The flags show whether schema and user apply, since a null key disables that setting
        // everywhere below.
        this.hasSchema = schemaKey != null;
        this.hasUser = userKey != null;
    }

    @Override
    public void init(Properties properties) {
        // A missing name key yields defaultName, while the other settings fall back to the empty
        // string, so after init only dbName can be null.
        dbName = properties.getProperty(nameKey, defaultName);
        dbSchema = schemaKey == null ? "" : properties.getProperty(schemaKey, "");
        dbUser = userKey == null ? "" : properties.getProperty(userKey, "");
        dbPassword = properties.getProperty(passwordKey, "");
    }

    @Override
    public void setValuesToProperties(Properties properties) {
        // getName() goes under classKey next to the settings themselves.
        properties.setProperty(classKey, getName());
        // Null fields are written as empty strings, because Properties.setProperty rejects null
        // values.
        properties.setProperty(nameKey, dbName == null ? "" : dbName.trim());
        if (schemaKey != null) properties.setProperty(schemaKey, dbSchema == null ? "" : dbSchema.trim());
        if (userKey != null) properties.setProperty(userKey, dbUser == null ? "" : dbUser.trim());
        // The password is not trimmed, unlike the other values, so leading or trailing spaces are
        // kept.
        properties.setProperty(passwordKey, dbPassword == null ? "" : dbPassword);
    }

    @Override
    public void validate() throws ServiceValidationException {
        // Only the name is required; an empty schema, user or password passes.
        if (dbName == null || dbName.isBlank()) throw new ServiceValidationException("Datenbank erforderlich.", "dbName");
    }

    @Override
    public void cleanUp(Properties properties) {
        // Resetting and then writing means the properties afterwards hold defaultName and empty
        // strings, not the old values.
        dbName = defaultName;
        dbSchema = "";
        dbUser = "";
        dbPassword = "";
        setValuesToProperties(properties);
    }

    @Override
    public String getIncludeName() {
        return "dbConfig.xml";
    }

    @Override
    public String toString() {
        return getBezeichnung();
    }
}
