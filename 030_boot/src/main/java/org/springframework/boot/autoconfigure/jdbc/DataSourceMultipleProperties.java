package org.springframework.boot.autoconfigure.jdbc;

/**
 * One entry of {@code spring.datasource.multiple[]}: the settings of an extra data source, whose
 * {@code name} is its bean name.
 */
public class DataSourceMultipleProperties extends DataSourceProperties {
}
