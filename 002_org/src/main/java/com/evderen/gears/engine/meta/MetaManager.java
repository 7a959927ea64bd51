package com.evderen.gears.engine.meta;

/**
 * Knows the application's types by name, so that values of these types can be stored by name and
 * read back.
 */
public interface MetaManager {

    /**
     * @return the type known under the name, or null if there is none
     */
    Class<?> getType(String name);

    /**
     * @return the name of a known type, or null if the type is not known
     */
    String getName(Class<?> type);
}
