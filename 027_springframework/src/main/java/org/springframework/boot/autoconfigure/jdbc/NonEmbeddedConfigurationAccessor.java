/*
 * Lets code create a NonEmbeddedConfiguration with new and still give it a DataSourceProperties,
 * by writing the private field through reflection.
 */
package org.springframework.boot.autoconfigure.jdbc;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * Fills the private properties field that Boot injects into {@code NonEmbeddedConfiguration}.
 */
public abstract class NonEmbeddedConfigurationAccessor {

    /**
     * Resolved once when the class loads. If the field is not found, makeAccessible fails, and
     * class loading fails with it.
     */
    private static final Field PROPERTIES = field("properties");

    public static void setProperties(DataSourceAutoConfiguration.NonEmbeddedConfiguration configuration, DataSourceProperties properties) {
        ReflectionUtils.setField(PROPERTIES, configuration, properties);
    }

    private static Field field(String name) {
        Field field = ReflectionUtils.findField(DataSourceAutoConfiguration.NonEmbeddedConfiguration.class, name);
        ReflectionUtils.makeAccessible(field);
        return field;
    }
}
