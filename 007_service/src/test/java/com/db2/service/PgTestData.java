package com.db2.service;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

/**
 * The PostgreSQL database the tests use in place of Db2 (created by .ci/run), and the test data:
 * table db2test.items with 25 rows (an XML and a bytea column as LOBs), an empty db2test.items_copy,
 * and the SYSCAT views of stubs/db2-syscat.
 */
public final class PgTestData {

    public static final String URL_PREFIX = "db2service.jdbc.url-prefix=jdbc:postgresql://";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5432;
    public static final String DATABASE = "db2svc";
    public static final String USER = "db2svc";
    public static final String PASSWORD = "db2svc";
    /** Lets PostgreSQL take string parameters for its xml column, as the table copy binds them. */
    public static final Map<String, String> PROPERTIES = Map.of("stringtype", "unspecified");

    private PgTestData() {
    }

    public static Connection open() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
    }

    public static void reset() throws Exception {
        try (Connection conn = open(); Statement st = conn.createStatement();
             InputStream syscat = PgTestData.class.getResourceAsStream("/db2-syscat.sql")) {
            st.execute(new String(syscat.readAllBytes(), StandardCharsets.UTF_8));
            st.execute("DROP SCHEMA IF EXISTS db2test CASCADE");
            st.execute("CREATE SCHEMA db2test");
            st.execute("CREATE TABLE db2test.items (id int PRIMARY KEY, name varchar(40), doc xml, data bytea)");
            st.execute("CREATE TABLE db2test.items_copy (LIKE db2test.items)");
            st.execute("INSERT INTO db2test.items SELECT g, 'item ' || g,"
                    + " ('<item n=\"' || g || '\">' || repeat('x', 40) || '</item>')::xml,"
                    + " decode(repeat('00ff', 20 + g), 'hex') FROM generate_series(1, 25) g");
            st.execute("UPDATE db2test.items SET doc = NULL WHERE id = 25");
        }
    }
}
