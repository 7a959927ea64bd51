package de.ixnovo.Basics;

import java.util.Properties;

/**
 * The program's parameters, taken from the system properties ({@code -Dname=value}) at start.
 */
public class B2Parameter {
    private static final B2Parameter INSTANCE = new B2Parameter();

    private final Properties properties = new Properties();

    private B2Parameter() {
        properties.putAll(System.getProperties());
    }

    public static B2Parameter getInstance() {
        return INSTANCE;
    }

    public String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Properties getProperties() {
        return properties;
    }

    /** The parameter, null if not set. */
    public String get(String key) {
        return properties.getProperty(key);
    }

    /** Sets the parameter; null unsets it. */
    public void setProperty(String key, String value) {
        if (value == null) properties.remove(key);
        else properties.setProperty(key, value);
    }

    public void remove(String key) {
        properties.remove(key);
    }

    /** Adds the parameters of a properties (ini) file; they replace parameters of the same name. */
    public void load(String fileName) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(fileName)) {
            properties.load(in);
        }
    }

    /** Sets a parameter of any type (e.g. an object handed to another part of the program); null unsets it. */
    public void setProperty(String key, Object value) {
        if (value == null) properties.remove(key);
        else properties.put(key, value instanceof Number ? value.toString() : value);
    }
}
