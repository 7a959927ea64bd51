/*
 * Checks MySQL URL rebuilding, URL validation, driver detection and database detection from JDBC
 * URLs.
 */
package org.springframework.boot.autoconfigure.jdbc.plus;

import org.junit.jupiter.api.Test;
import org.springframework.boot.jdbc.CustomDatabaseDriver;
import org.springframework.orm.jpa.vendor.CustomDatabase;
import org.springframework.orm.jpa.vendor.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JdbcUrlTest {

    @Test
    void rebuildsMysqlUrlWithParamsInParseOrder() {
        // Existing parameters keep their parse order, and setting one replaces it in place. Here
        // characterEncoding=latin1 becomes utf8 where it stood, while a=b=c and the blank part are
        // dropped. New parameters follow in call order.
        MysqlUrl url = MysqlUrl.create("jdbc:mysql://h:3306/db?useSSL=false&a=b=c& &characterEncoding=latin1")
                .characterEncoding("utf8").useUnicode(true).connectTimeout(5000);
        assertEquals("jdbc:mysql://h:3306/db?useSSL=false&characterEncoding=utf8&useUnicode=true&connectTimeout=5000",
                url.toString());
        // With no parameters, no question mark is added.
        assertEquals("jdbc:mysql://h/db", MysqlUrl.create("jdbc:mysql://h/db").toString());
    }

    @Test
    void rejectsOtherUrls() {
        assertThrows(IllegalArgumentException.class, () -> MysqlUrl.create("jdbc:postgresql://h/db"));
        // A URL with the mysql prefix but nothing after it is not valid.
        assertFalse(MysqlUrl.isValid("jdbc:mysql:"));
        assertTrue(MysqlUrl.isValid("jdbc:mysql://h/db"));
    }

    @Test
    void detectsDriverWithReplicationFirst() {
        // The replication prefix is tested first. replicationx does not match it and falls back to
        // the plain driver, and an empty URL gives null.
        assertEquals("com.mysql.jdbc.ReplicationDriver", CustomDatabaseDriver.detectDriverClassName("jdbc:mysql:replication://a,b/db"));
        assertEquals("com.mysql.jdbc.Driver", CustomDatabaseDriver.detectDriverClassName("jdbc:mysql://a/db"));
        assertEquals("com.mysql.jdbc.Driver", CustomDatabaseDriver.detectDriverClassName("jdbc:mysql:replicationx://a/db"));
        assertNull(CustomDatabaseDriver.detectDriverClassName(""));
    }

    @Test
    void detectsDatabaseFromUrl() {
        assertEquals(Database.SQL_SERVER, CustomDatabase.detect("jdbc:sqlserver://h;databaseName=db"));
        assertEquals(Database.MYSQL, CustomDatabase.detect("jdbc:mysql://h/db"));
        // Unknown prefixes and null both map to DEFAULT.
        assertEquals(Database.DEFAULT, CustomDatabase.detect("jdbc:foo://h"));
        assertEquals(Database.DEFAULT, CustomDatabase.detect(null));
    }
}
