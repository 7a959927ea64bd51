package org.springframework.boot.autoconfigure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The generator's JDBC access: getCon opens a connection to the database URL and prepares the
 * statement in ps; callers run it into rs and call close() when done.
 */
class DB {

    String db, uid, pwd, driver;
    Connection con;
    PreparedStatement ps;
    ResultSet rs;

    DB(String db, String uid, String pwd, String driver) {
        this.db = db;
        this.uid = uid;
        this.pwd = pwd;
        this.driver = driver;
    }

    void getCon(String sql) throws Exception {
        Class.forName(driver);
        con = DriverManager.getConnection(db, uid, pwd);
        ps = con.prepareStatement(sql);
    }

    void close() {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
        }
    }
}
