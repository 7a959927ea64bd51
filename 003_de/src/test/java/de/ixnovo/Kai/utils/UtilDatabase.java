package de.ixnovo.Kai.utils;

import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.MariaDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The database of the utility tests: MariaDB database kaiutil on localhost, user kai/kai (set up by
 * .ci/run; -Dkai.util.mariadb changes it), dropped, created again and brought to the version of
 * /db/create.sql by the framework's own version check.
 */
final class UtilDatabase {

    static final String DB = System.getProperty("kai.util.mariadb", "localhost:3306/kaiutil");
    static final String URL = "jdbc:mariadb://" + DB + "?user=kai&password=kai";

    private UtilDatabase() {
    }

    static AbstractSql fresh() throws Exception {
        String name = DB.substring(DB.lastIndexOf('/') + 1);
        try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + name);
            st.execute("CREATE DATABASE " + name);
        }
        AbstractSql sql = MariaDB.getInstance(URL);
        sql.shutdown();
        sql.checkDBVersion("/db/create.sql");
        return sql;
    }

    /** The values of the first column, one string per row. */
    static List<String> column(AbstractSql sql, String select, Object... params) throws Exception {
        List<String> result = new ArrayList<>();
        ResultSet rs = sql.executeQuery(select, params);
        try {
            while (rs.next()) result.add(rs.getString(1));
        } finally {
            sql.close(rs);
        }
        return result;
    }
}
