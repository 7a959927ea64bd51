/*
 * An SQLException that keeps the original message, SQL state, error code and cause, and adds the
 * name and version of the driver that raised it.
 */
package com.elverel.jdbc;

import java.sql.SQLException;

public class SQLExceptionWithDriverInfo extends SQLException {
    private String m_driverName;
    private String m_driverVersion;

    public SQLExceptionWithDriverInfo(SQLException ex, String driverName, String driverVersion) {
        // The original exception becomes the cause, so its stack trace stays reachable.
        super(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), ex);
        this.m_driverName = driverName;
        this.m_driverVersion = driverVersion;
    }

    public String getDriverName() {
        return this.m_driverName;
    }

    public String getDriverVersionString() {
        return this.m_driverVersion;
    }
}
