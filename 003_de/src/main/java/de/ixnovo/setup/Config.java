package de.ixnovo.setup;

import de.ixnovo.Exceptions.ServiceValidationException;

import java.util.Properties;

/**
 * One group of settings of an ini file: read from the properties, written back, checked, and
 * reset (cleanUp) when the group does not apply. getIncludeName names the screen XML (next to
 * the implementing class) that edits the group's public fields, null if it has none.
 * A group implements one of the two init forms; the other one delegates to it.
 */
public interface Config {

    default void init(Properties properties) {
        init(null, properties);
    }

    /** Reads the settings below the key prefix. */
    default void init(String prefix, Properties properties) {
        init(properties);
    }

    void setValuesToProperties(Properties properties);

    void validate() throws ServiceValidationException;

    void cleanUp(Properties properties);

    String getBezeichnung();

    String getName();

    String getIncludeName();
}
