/*
 * Maps a java.sql.Types code to the kind of JSON value that carries it; JDBCMetadataRecord writes
 * the constant's ordinal as the column's wire type, so the order of constants is part of the
 * output.
 */
package com.elverel.jdbc;

import java.sql.Types;

// Kinds of values on the JSON wire.
enum JsonValueType {
    // These follow the JSON grammar of
    // value := object | array | string | number | "true" | "false" | "null"
    OBJ_TYPE,
    ARRAY_TYPE,
    STR_TYPE,
    BOOL_TYPE,
    INT_TYPE,
    REAL_TYPE,
    NULL_TYPE;

    /**
     * BIGINT goes to STR_TYPE rather than INT_TYPE, and dates, times and binary values are also
     * strings; any unlisted code gives NULL_TYPE.
     */
    public static JsonValueType getWireType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.NCHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.BIGINT:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.OTHER:
                return STR_TYPE;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOL_TYPE;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INT_TYPE;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return REAL_TYPE;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return STR_TYPE;
            default:
                return NULL_TYPE;
        }
    }
}
