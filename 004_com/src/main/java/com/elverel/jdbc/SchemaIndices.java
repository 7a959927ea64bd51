/*
 * Maps the 1-based column positions of DatabaseMetaData.getColumns results to their standard
 * column names, so that logs and messages show readable names instead of numbers.
 */
package com.elverel.jdbc;

/**
 * Column indices of the JDBC metadata result sets.
 */
public class SchemaIndices {
  /**
   * The columns of DatabaseMetaData.getColumns, 1-based.
   */
  public static class DatabaseMetadataGetColumns {
    private static final String[] NAMES = {
        "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
        "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
        "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
        "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
        "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};

    public static String toString(int columnIndex) {
      // Index 4 gives COLUMN_NAME, and index 24 gives IS_GENERATEDCOLUMN. An index of 0, a
      // negative index or one past the 24 names comes back as its decimal text, so 25 gives "25".
      return columnIndex >= 1 && columnIndex <= NAMES.length ? NAMES[columnIndex - 1] : Integer.toString(columnIndex);
    }
  }
}
