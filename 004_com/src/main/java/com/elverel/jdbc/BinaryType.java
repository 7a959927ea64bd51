/*
 * Maps a java.sql.Types code to the value kind a column is carried as in binary form; any code not
 * listed falls to NULL.
 */
package com.elverel.jdbc;

import java.sql.Types;

enum BinaryType {
  NULL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, CHAR, STRING;

  public static BinaryType fromSQLType(int sqlType) {
    switch (sqlType) {
      case Types.LONGNVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      // Binary types are carried as strings too.
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      // Dates, times and timestamps are carried as strings as well.
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.OTHER:
        return BinaryType.STRING;

      case Types.BIT:
      case Types.TINYINT:
      case Types.BOOLEAN:
        return BinaryType.BYTE;

      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        // Every integer width, SMALLINT included, widens to LONG.
        return BinaryType.LONG;

      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        return BinaryType.DOUBLE;

      default:
        return BinaryType.NULL;
    }
  }
}
