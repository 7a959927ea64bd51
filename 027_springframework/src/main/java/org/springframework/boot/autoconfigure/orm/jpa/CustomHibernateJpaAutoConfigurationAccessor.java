package org.springframework.boot.autoconfigure.orm.jpa;

/**
 * Sets what the container would inject into a {@link CustomHibernateJpaAutoConfiguration}.
 */
public abstract class CustomHibernateJpaAutoConfigurationAccessor {

    public static void setCustomJpaProperties(CustomHibernateJpaAutoConfiguration configuration, CustomJpaProperties customJpaProperties) {
        configuration.customJpaProperties = customJpaProperties;
    }
}
