/*
 * Writes the data source and JPA properties into a HibernateJpaAutoConfiguration that was created
 * without the container, using reflection on its private fields.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.lang.reflect.Field;

import javax.sql.DataSource;

import org.springframework.util.ReflectionUtils;

/**
 * Fills the private fields that Boot injects into {@link HibernateJpaAutoConfiguration}.
 */
public abstract class HibernateJpaAutoConfigurationAccessor {

    /**
     * Both fields are looked up once, when the class loads. findField also searches superclasses,
     * so either field may be declared on a parent class.
     */
    private static final Field DATA_SOURCE = field("dataSource");

    private static final Field PROPERTIES = field("properties");

    public static void setDataSource(HibernateJpaAutoConfiguration configuration, DataSource dataSource) {
        ReflectionUtils.setField(DATA_SOURCE, configuration, dataSource);
    }

    public static void setProperties(HibernateJpaAutoConfiguration configuration, JpaProperties properties) {
        ReflectionUtils.setField(PROPERTIES, configuration, properties);
    }

    private static Field field(String name) {
        Field field = ReflectionUtils.findField(HibernateJpaAutoConfiguration.class, name);
        ReflectionUtils.makeAccessible(field);
        return field;
    }
}
