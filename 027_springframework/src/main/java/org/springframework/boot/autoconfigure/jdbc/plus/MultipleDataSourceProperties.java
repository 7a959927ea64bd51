/*
 * Holds one DataSourceProperties per named data source and hands a ready one out by name. Binding
 * fills the map, and the container supplies the class loader and environment. getSingleProperties
 * passes both to the chosen entry, then completes its setup and fills in a missing driver.
 */
package org.springframework.boot.autoconfigure.jdbc.plus;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.DirectFieldAccessor;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.CustomDatabaseDriver;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * Data source settings per database name, bound from {@code spring.datasource.multiple.<name>.*}.
 */
@ConfigurationProperties(prefix = "spring.datasource")
public class MultipleDataSourceProperties implements BeanClassLoaderAware, EnvironmentAware {

    /**
     * A LinkedHashMap keeps entries in the order they are added.
     */
    private Map<String, DataSourceProperties> multiple = new LinkedHashMap<>();

    private ClassLoader classLoader;

    private Environment environment;

    public Map<String, DataSourceProperties> getMultiple() {
        return multiple;
    }

    public void setMultiple(Map<String, DataSourceProperties> multiple) {
        this.multiple = multiple;
    }

    @Override
    public void setBeanClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public DataSourceProperties getSingleProperties(String name) {
        DataSourceProperties properties = multiple.get(name);
        if (properties == null) {
            // An unknown name, for example orders when only customers is configured, fails with
            // this message.
            throw new IllegalArgumentException("No spring.datasource.multiple." + name + " properties");
        }
        // Bound map values get none of the container callbacks Boot's own properties bean gets.
        properties.setBeanClassLoader(classLoader);
        properties.setEnvironment(environment);
        try {
            // Runs only after the class loader and environment are set. A checked failure is
            // rethrown as IllegalStateException.
            properties.afterPropertiesSet();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A driver left unset is detected from the URL, replication URLs included.
        Object driverClassName = new DirectFieldAccessor(properties).getPropertyValue("driverClassName");
        if (!StringUtils.hasText((String) driverClassName) && StringUtils.hasText(properties.getUrl())) {
            properties.setDriverClassName(CustomDatabaseDriver.detectDriverClassName(properties.getUrl()));
        }
        // The map's own instance is changed and returned, so each call repeats these steps on the
        // same object.
        return properties;
    }
}
