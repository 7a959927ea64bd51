/*
 * Checks AbstractSql's versioned schema runner and its SQL helpers on fresh MariaDB and Derby
 * databases from TestDatabases. checkDBVersion reads a script whose lines start with a version
 * number. It runs the lines whose version is above the one stored in btfsystem.dbversion and then
 * stores the new version. The tests run the /db/create.sql resource and small inline scripts
 * passed as streams through check. They also cover row limiting through the select prefix and
 * suffix and the recognition of duplicate keys.
 */
package de.ixnovo.halloServer;

import de.ixnovo.Exceptions.DatabaseException;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AbstractSqlTest {

    /**
     * The version readVersion must report once /db/create.sql has run on an empty database.
     */
    private static final int CURRENT = 20230103;

    @Test
    void createSqlBringsNewMariaDBAndDerbyToCurrentVersion() throws Exception {
        for (AbstractSql sql : new AbstractSql[]{TestDatabases.freshMariaDB(), TestDatabases.freshDerby()}) {
            sql.checkDBVersion("/db/create.sql", "btfsystem", "dbversion", null);
            assertEquals(CURRENT, sql.readVersion("btfsystem", "dbversion"), sql.getDataBaseType());
            for (String view : new String[]{"inventar_view", "standorte_view", "abiuebersicht_view", "batchjob", "BATCH_JOB_INSTANCE"}) {
                // Each object must exist and be empty; count throws if the object is missing.
                assertEquals(0, count(sql, "select count(*) from " + view), view);
            }
            // a second check finds the schema current and runs nothing (a CREATE TABLE again would fail)
            sql.checkDBVersion("/db/create.sql", "btfsystem", "dbversion", null);
            // btfsystem holds a single row, and the second check added none.
            assertEquals(1, count(sql, "select count(*) from btfsystem"));
        }
    }

    @Test
    void runsOnlyNewerVersionsWithTheVariantOfTheDatabase() throws Exception {
        AbstractSql sql = TestDatabases.freshDerby();
        // The second script repeats the version-1 CREATE TABLE t, which would fail if it ran
        // again, so its passing shows that only version-2 lines run. Of the variant lines, only
        // the DERBY line applies on Derby. After RESETDEFAULT the plain line runs too, which gives
        // the rows "der" and then "all".
        check(sql, "1:CREATE TABLE btfsystem (dbversion int)\n1:CREATE TABLE t (a varchar(3), BUSINESS KEY(a))\n");
        check(sql, "# comment\n1:CREATE TABLE t (a varchar(3))\n"
                + "2:MYSQL=INSERT INTO t (a) VALUES ('my')\n2:DERBY=INSERT INTO t (a) VALUES ('der')\n2:DEFAULT=INSERT INTO t (a) VALUES ('def')\n2:RESETDEFAULT\n"
                + "2:INSERT INTO t (a) VALUES ('all')\n");
        assertEquals(2, sql.readVersion("btfsystem", "dbversion"));
        ResultSet rs = sql.executeQuery("select a from t where id > ? order by id", new Object[]{0L});
        try {
            assertTrue(rs.next());
            assertEquals("der", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("all", rs.getString(1));
            assertFalse(rs.next());
        } finally {
            sql.close(rs);
        }
        // A second 'all' breaks the key declared on column a, and isDuplicateKey must recognize
        // that SQLException.
        SQLException dup = assertThrows(SQLException.class, () -> sql.executeUpdate("insert into t (a) values (?)", new Object[]{"all"}));
        assertTrue(sql.isDuplicateKey(dup));
    }

    @Test
    void failingStatementStopsAtLastCompletedVersion() throws Exception {
        AbstractSql sql = TestDatabases.freshDerby();
        assertThrows(DatabaseException.class, () -> check(sql,
                "1:CREATE TABLE btfsystem (dbversion int)\n2:CREATE TABLE u (a int)\n3:CREATE TABLE u (a int)\n4:CREATE TABLE w (a int)\n"));
        assertEquals(2, sql.readVersion("btfsystem", "dbversion"));
        assertThrows(SQLException.class, () -> count(sql, "select count(*) from w"));
    }

    @Test
    void selectSuffixLimitsRowsOnEachDatabase() throws Exception {
        for (AbstractSql sql : new AbstractSql[]{TestDatabases.freshMariaDB(), TestDatabases.freshDerby()}) {
            check(sql, "1:CREATE TABLE btfsystem (dbversion int)\n1:CREATE TABLE t (a int)\n"
                    + "1:INSERT INTO t (a) VALUES (3)\n1:INSERT INTO t (a) VALUES (1)\n1:INSERT INTO t (a) VALUES (2)\n");
            // the prefix brings its blanks, as the services write "select" + prefix + columns
            ResultSet rs = sql.executeQuery("select" + sql.getSelectPrefix(2) + "a from t" + sql.getSelectSuffix("a", 2), null);
            try {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertTrue(rs.next());
                assertFalse(rs.next());
            } finally {
                sql.close(rs);
            }
        }
    }

    private static void check(AbstractSql sql, String script) throws DatabaseException {
        // Wraps the script text in a UTF-8 stream, so the inline scripts go through the same
        // checkDBVersion as a resource file.
        sql.checkDBVersion(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), "btfsystem", "dbversion", null);
    }

    private static int count(AbstractSql sql, String query) throws Exception {
        ResultSet rs = sql.executeQuery(query, null);
        try {
            // Reads the first column of the first row; close runs even when the query result is
            // missing or reading fails.
            rs.next();
            return rs.getInt(1);
        } finally {
            sql.close(rs);
        }
    }
}
