/*
 * Chooses a JPA vendor Database constant from a JDBC URL, and returns DEFAULT when the URL is
 * blank or nothing matches.
 */
package org.springframework.orm.jpa.vendor;

import org.springframework.util.StringUtils;

public class CustomDatabase {
    public static Database detect(String url) {
        if (StringUtils.hasText(url)) {
            Database[] databases = Database.values();
            int count = databases.length;

            for (int i = 0; i < count; ++i) {
                Database database = databases[i];
                // The constant name is lowercased without underscores, so SQL_SERVER is tested
                // against "jdbc:sqlserver". Constants are checked in declaration order and the
                // first match wins.
                if (url.startsWith("jdbc:" + database.name().replaceAll("_", "").toLowerCase())) {
                    return database;
                }
            }
        }

        return Database.DEFAULT;
    }

    protected CustomDatabase() {
    }
}
