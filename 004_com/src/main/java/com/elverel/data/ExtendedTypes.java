package com.elverel.data;

/**
 * Vendor type codes outside java.sql.Types, used by ProtobufType.fromSQLType. They must not
 * collide with the standard constants that share the same switch.
 */
public class ExtendedTypes {
    // These are constants for types that aren't part of the JDBC specification.
    public final static int TYPES_ORACLE_BINARY_SINGLE = 100;
    public final static int TYPES_ORACLE_BINARY_DOUBLE = 101;

    // These are constants for types that have a negative columnType in column metadata.
    public final static int TYPES_TIMESTAMP_WITH_TIMEZONE_SQL_CODE = -101;
    public final static int TYPES_TIMESTAMP_WITH_LOCAL_TIMEZONE_SQL_CODE = -102;
    public final static int TYPES_SQLSERVER_SPATIAL_GEOMETRY_SQL_CODE = -157;
    public final static int TYPES_SQLSERVER_SPATIAL_GEOGRAPHY_SQL_CODE = -158;
}
