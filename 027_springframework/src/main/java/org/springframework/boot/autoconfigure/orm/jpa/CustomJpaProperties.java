/*
 * Swaps Boot's Hibernate settings object for a subclass that also holds a default schema, so
 * binding fills that subclass.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Boot's JPA settings ({@code spring.jpa.*}) whose Hibernate part also takes
 * {@code spring.jpa.hibernate.default-schema}.
 */
@ConfigurationProperties(prefix = "spring.jpa")
public class CustomJpaProperties extends JpaProperties {

    public CustomJpaProperties() {
        // Must run before binding, so that spring.jpa.hibernate.* lands on CustomHibernate.
        setHibernate(new CustomHibernate());
    }

    public CustomHibernate getCustomHibernate() {
        // Throws ClassCastException if a plain Hibernate was set later through setHibernate.
        return (CustomHibernate) getHibernate();
    }

    public static class CustomHibernate extends Hibernate {

        private String defaultSchema;

        public String getDefaultSchema() {
            return defaultSchema;
        }

        public void setDefaultSchema(String defaultSchema) {
            this.defaultSchema = defaultSchema;
        }
    }
}
