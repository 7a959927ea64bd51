package org.springframework.boot.autoconfigure.jdbc;

/**
 * Reaches Boot 1.3's package-private {@code DatabaseDriver} from outside this package.
 */
public abstract class DatabaseDriverAccessor {

    public static String getDriverClassName(String url) {
        return DatabaseDriver.fromJdbcUrl(url).getDriverClassName();
    }
}
