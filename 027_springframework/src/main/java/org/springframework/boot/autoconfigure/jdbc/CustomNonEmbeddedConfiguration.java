package org.springframework.boot.autoconfigure.jdbc;

/**
 * Boot's pooled data source configuration, made creatable outside the container so that one
 * instance can build the data source of each persistence unit.
 */
public class CustomNonEmbeddedConfiguration extends DataSourceAutoConfiguration.NonEmbeddedConfiguration {

    public CustomNonEmbeddedConfiguration() {
        super();
    }
}
