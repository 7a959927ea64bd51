/*
 * Loads gears.properties once in the constructor through the context class loader and serves each
 * @ConfigProperty String injection point from it.
 */
package com.evderen.gears.engine.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * Produces the @{@link ConfigProperty} settings from gears.properties on the class path; a system
 * property of the same name takes precedence.
 */
@ApplicationScoped
public class ConfigPropertyProducer {

    static final String RESOURCE = "gears.properties";

    private final Properties properties = new Properties();

    public ConfigPropertyProducer() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE)) {
            // A missing file leaves the properties empty; a read error fails construction.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Produces
    @ConfigProperty("")
    public String getString(InjectionPoint injectionPoint) {
        String name = injectionPoint.getAnnotated().getAnnotation(ConfigProperty.class).value();
        // Example: -Dname=a with name=b in the file gives a; with neither set the result is null.
        return System.getProperty(name, properties.getProperty(name));
    }
}
