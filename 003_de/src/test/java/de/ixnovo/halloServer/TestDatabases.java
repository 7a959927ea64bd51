package de.ixnovo.halloServer;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The databases of the tests: an empty MariaDB database (kaitest on localhost, user kai/kai, set
 * up by .ci/run; -Dkai.test.mariadb / -Dkai.test.user / -Dkai.test.password change it) and an
 * embedded Derby database in a new temporary directory.
 */
public final class TestDatabases {

    static final String MARIADB = System.getProperty("kai.test.mariadb", "localhost:3306/kaitest");
    static final String USER = System.getProperty("kai.test.user", "kai");
    static final String PASSWORD = System.getProperty("kai.test.password", "kai");

    private TestDatabases() {
    }

    /** MariaDB with the test database dropped and created again. */
    public static AbstractSql freshMariaDB() throws Exception {
        String db = MARIADB.substring(MARIADB.lastIndexOf('/') + 1);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + MARIADB, USER, PASSWORD);
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE " + db);
            st.execute("CREATE DATABASE " + db);
        }
        AbstractSql sql = MariaDB.getInstance(MARIADB, null, USER, PASSWORD);
        sql.shutdown();
        return sql;
    }

    public static AbstractSql freshDerby() throws Exception {
        return Derby.getInstance(Files.createTempDirectory("kai-derby").resolve("db").toString(), null, null, null);
    }
}
