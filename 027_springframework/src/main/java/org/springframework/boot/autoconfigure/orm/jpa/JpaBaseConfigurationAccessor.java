/*
 * Writes the data source and JPA properties into a JpaBaseConfiguration by reflection, for
 * instances the container does not inject.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.lang.reflect.Field;

import javax.sql.DataSource;

import org.springframework.util.ReflectionUtils;

/**
 * Fills the private fields that Boot injects into {@link JpaBaseConfiguration}.
 */
public abstract class JpaBaseConfigurationAccessor {

    /**
     * Looked up once when the class loads, searching superclasses too. A name that is not found
     * makes class loading fail.
     */
    private static final Field DATA_SOURCE = field("dataSource");

    private static final Field JPA_PROPERTIES = field("jpaProperties");

    public static void setDataSource(JpaBaseConfiguration configuration, DataSource dataSource) {
        ReflectionUtils.setField(DATA_SOURCE, configuration, dataSource);
    }

    public static void setJpaProperties(JpaBaseConfiguration configuration, JpaProperties jpaProperties) {
        ReflectionUtils.setField(JPA_PROPERTIES, configuration, jpaProperties);
    }

    private static Field field(String name) {
        Field field = ReflectionUtils.findField(JpaBaseConfiguration.class, name);
        ReflectionUtils.makeAccessible(field);
        return field;
    }
}
