/*
 * Maps a JDBC URL to a driver class name. The custom prefixes here are checked first, and any URL
 * that matches none of them, including null or blank input, is handed to DatabaseDriverAccessor.
 */
package org.springframework.boot.jdbc;

import org.springframework.boot.autoconfigure.jdbc.DatabaseDriverAccessor;
import org.springframework.util.StringUtils;

public enum CustomDatabaseDriver {
    MYSQL_REPLICATION("jdbc:mysql:replication", "com.mysql.jdbc.ReplicationDriver");

    private String jdbcUrlPrefix;
    private String driverClassName;

    CustomDatabaseDriver(final String jdbcUrlPrefix, final String driverClassName) {
        this.jdbcUrlPrefix = jdbcUrlPrefix;
        this.driverClassName = driverClassName;
    }

    public String getJdbcUrlPrefix() {
        return this.jdbcUrlPrefix;
    }

    public String getDriverClassName() {
        return this.driverClassName;
    }

    public static String detectDriverClassName(String url) {
        if (StringUtils.hasText(url)) {
            CustomDatabaseDriver[] drivers = values();
            int count = drivers.length;

            for (int i = 0; i < count; ++i) {
                CustomDatabaseDriver driver = drivers[i];
                if (url.startsWith(driver.jdbcUrlPrefix + ":")) {
                    return driver.getDriverClassName();
                }
            }
        }

        return DatabaseDriverAccessor.getDriverClassName(url);
    }
}
