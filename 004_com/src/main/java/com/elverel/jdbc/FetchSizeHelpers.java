package com.elverel.jdbc;

import com.elverel.data.SpatialUtility;

import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchSizeHelpers {

  private static final Logger LOGGER = LoggerFactory.getLogger(FetchSizeHelpers.class);

  public static final String STRING_MAX_BUFFER_SIZE_DEFAULT = "15P";
  /**
   * Evaluated once at class load from the heap maximum; 15% of the heap.
   */
  public static final long BYTES_MAX_BUFFER_SIZE_DEFAULT =
      (long) (0.15 * ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax());
  public static final int SPATIAL_FETCH_SIZE =
      Integer.parseInt(System.getProperty("tableau.spatialFetchSize", "25"));
  /**
   * Not final; a positive value caps every variable-length column estimate at this many bytes.
   */
  public static int ADAPTIVE_FETCH_OPTIMISTIC_VAR_COLUMN_SIZE =
      Integer.parseInt(System.getProperty("tableau.adaptiveFetch.optimisticVarColumnSize", "1024"));
  public static final String MAX_ADAPTIVE_FETCH_DEFAULT_STR = "2000";

  public static final int MAX_ADAPTIVE_FETCH =
      Integer.parseInt(System.getProperty("tableau.adaptiveFetch.maxFetchSize",
              MAX_ADAPTIVE_FETCH_DEFAULT_STR));

  public static final int MAX_ADAPTIVE_FETCH_DEFAULT = 2000;
  public static final int MAX_ADAPTIVE_FETCH_DEFAULT_SMALL = 1000;
  public static final int MAX_ADAPTIVE_FETCH_DEFAULT_MEDIUM = 4000;
  public static final int MAX_ADAPTIVE_FETCH_DEFAULT_LARGE = 8000;

  /**
   * Returns the max adaptive fetch size for the requested size class,
   * falling back to the configured maximum.
   */
  public static int getMaxAdaptiveFetchSize(
      final boolean smallFetchSize,
      final boolean mediumFetchSize,
      final boolean largeFetchSize) {
    if (smallFetchSize) {
      return MAX_ADAPTIVE_FETCH_DEFAULT_SMALL;
    }
    if (mediumFetchSize) {
      return MAX_ADAPTIVE_FETCH_DEFAULT_MEDIUM;
    }
    if (largeFetchSize) {
      return MAX_ADAPTIVE_FETCH_DEFAULT_LARGE;
    }
    // The size flags are checked in small, medium, large order; the first true one wins.
    return MAX_ADAPTIVE_FETCH;
  }

  /**
   * Gets the optimum fetch size for a ResultSet using the given metadata.
   *
   * @param statement, a PreparedStatement
   */
  public static void updateFetchSize(
      final PreparedStatement statement,
      final boolean requestsSingleRowFetch,
      final boolean adaptiveFetchSize,
      final boolean inferMaxLengthForUnbounded,
      final int maxAdaptiveFetchSize) {
    try {
      if (requestsSingleRowFetch) {
        LOGGER.info("Setting fetch size to 1.");
        statement.setFetchSize(1);
        return;
      }

      ResultSetMetaData metadata = statement.getMetaData();

      // GeoJSON field sizes are enormous; just use a static fetch size in this case
      if (hasSpatialType(metadata) && SPATIAL_FETCH_SIZE > 0) {
        LOGGER.info("Found spatial columns, setting fetch size to {}.", SPATIAL_FETCH_SIZE);
        statement.setFetchSize(SPATIAL_FETCH_SIZE);
      } else if (adaptiveFetchSize && maxAdaptiveFetchSize > 0) {
        int newFetchSize = getAdaptiveFetchSize(
            metadata, statement.getMaxFieldSize(), inferMaxLengthForUnbounded, maxAdaptiveFetchSize);
        // -1 means the estimate failed, and the driver's fetch size is left as is.
        if (newFetchSize != -1) {
          LOGGER.info("Setting adaptive fetch size to {}.", newFetchSize);
          statement.setFetchSize(newFetchSize);
        }
      }
    } catch (Exception e) {
      // Errors are logged and swallowed, so fetch size tuning never fails the query.
      LOGGER.error("Failed to update fetch size.", e);
    }
  }

  /**
   * Gets the optimum fetch size for a ResultSet using the metadata.
   *
   * @param resultSet, a ResultSet
   */
  public static void updateFetchSize(
      final ResultSet resultSet,
      final boolean requestsSingleRowFetch,
      final boolean adaptiveFetchSize,
      final boolean inferMaxLengthForUnbounded,
      final int maxAdaptiveFetchSize) {
    try {
      if (requestsSingleRowFetch) {
        LOGGER.info("Setting fetch size to 1.");
        resultSet.setFetchSize(1);
        return;
      }

      ResultSetMetaData metaData = resultSet.getMetaData();

      // GeoJSON field sizes are enormous; just use a static fetch size in this case
      if (hasSpatialType(metaData) && SPATIAL_FETCH_SIZE > 0) {
        LOGGER.info("Found spatial columns, setting fetch size to {}.", SPATIAL_FETCH_SIZE);
        resultSet.setFetchSize(SPATIAL_FETCH_SIZE);
      } else if (adaptiveFetchSize && maxAdaptiveFetchSize > 0) {
        int newFetchSize = getAdaptiveFetchSize(
            metaData, 0 /* max field size */, inferMaxLengthForUnbounded, maxAdaptiveFetchSize);
        if (newFetchSize != -1) {
          LOGGER.info("Setting adaptive fetch size to {}.", newFetchSize);
          resultSet.setFetchSize(newFetchSize);
        }
      }
    } catch (Exception e) {
      LOGGER.error("Failed to update fetch size.", e);
    }
  }

  /**
   * Try and set the max field size for the given statement, unless it returns spatial columns.
   * This limits how much memory the driver allocates for large variable length fields.
   *
   * @param statement, a PreparedStatement
   */
  public static void updateMaxFieldSize(PreparedStatement statement, final int maxStringLengthLimit) {
    if (statement == null) {
      return;
    }

    try {
      ResultSetMetaData metaData = statement.getMetaData();
      if (!hasSpatialType(metaData)) {
        // Double it to account for two byte characters.
        final int maxFieldSize = Math.multiplyExact(maxStringLengthLimit, 2);
        LOGGER.info("Setting max field size to {} bytes.", maxFieldSize);
        statement.setMaxFieldSize(maxFieldSize);
      }
    } catch (Exception e) {
      LOGGER.error("Failed to update max field size.", e);
    }
  }

  static int getAdaptiveFetchSize(ResultSetMetaData metadata, final int maxFieldSize, final boolean inferMaxLengthForUnbounded, final int maxAdaptiveFetchSize) {
    if (metadata == null) {
      return -1;
    }
    try {
      String maxResultBufferSizeStr = System.getProperty("java.max.result.buffer.size", STRING_MAX_BUFFER_SIZE_DEFAULT);
      // Buffers over Integer.MAX_VALUE bytes are clamped to Integer.MAX_VALUE.
      int maxResultBufferSize = (int) Math.min(getMaxResultBufferSizeInBytes(maxResultBufferSizeStr), Integer.MAX_VALUE);
      int estimatedMaxRowSize = getEstimatedMaxRowSize(metadata, maxFieldSize, inferMaxLengthForUnbounded);

      // By default, multiply the row size by two to account for the cost of keeping the row around as arrow.
      int rowSizeMultiplier = Integer.parseInt(System.getProperty("java.adaptive.fetch.row.size.multiplier", "2"));
      // Make sure the fetch size is at least one row.
      int newFetchSize = Math.max(maxResultBufferSize / (estimatedMaxRowSize * rowSizeMultiplier), 1);

      // Always take the min fetch size value.
      return Math.min(newFetchSize, maxAdaptiveFetchSize);
    } catch (Exception e) {
      LOGGER.error("Failed to get adaptive fetch size.", e);
      return -1;
    }
  }

  private static boolean hasSpatialType(final ResultSetMetaData metadata) throws SQLException {
    if (metadata == null) {
      return false;
    }
    for (int i = 1; i <= metadata.getColumnCount(); i++) {
      if (SpatialUtility.isSpatialType(metadata.getColumnTypeName(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Iterate over each column and add up the worst-case require size for each value.
   */
  /* package */ static int getEstimatedMaxRowSize(ResultSetMetaData metadata, final int maxFieldSize, final boolean inferMaxLengthForUnbounded) throws SQLException {
    long estimatedRowSize = 0;
    for (int i = 1; i <= metadata.getColumnCount(); ++i) {
      // getPrecision returns the maximum length of the value.
      int precision = metadata.getPrecision(i);
      int columnType = metadata.getColumnType(i);
      String columnTypeName = metadata.getColumnTypeName(i);
      estimatedRowSize += getEstimatedMaxValueSize(columnType, columnTypeName, precision, maxFieldSize, inferMaxLengthForUnbounded);
    }
    // An empty result set sums to 0, which would divide by zero.
    estimatedRowSize = Math.max(estimatedRowSize, 1); // Avoid divide by zero later on
    // The sum is kept in a long so several huge columns do not wrap before clamping.
    return (int) Math.min(estimatedRowSize, Integer.MAX_VALUE);
  }

  /**
   * @param columnType The SQL Type.
   * @param columnTypeName The SQL Type Name (a database-specific name for the type).
   * @param precision The maximum column size. Character/Text types measure this in chars. Numeric/decimal types measure this in decimal digits.
   * @return The estimated maximum size of the value in bytes.
   */
  @SuppressWarnings("squid:MethodCyclomaticComplexity")
  private static int getEstimatedMaxValueSize(int columnType, String columnTypeName, int precision, final int maxFieldSize, final boolean inferMaxLengthForUnbounded) {
    // getMaxFieldSize returns the max length of variable length type columns in bytes (0 == unlimited).
    final int maxLength = (maxFieldSize != 0)? maxFieldSize : Integer.MAX_VALUE;

    // getPrecision returns the maximum characters/digits allowed for the type.
    switch (columnType) {
      // Date and time types
      case -101: // vendor-specific timestamp type
      case -102: // vendor-specific timestamp type
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.TIME_WITH_TIMEZONE:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        // Temporal values are budgeted at 32 bytes.
        return 8 * 4; // bytes

      // Bit strings longer than one bit are sized like variable length columns
      case Types.BIT:
        if (precision > 1) {
          return getByteSizeForVariableLengthColumn(precision, maxLength, 2, inferMaxLengthForUnbounded);
        }
        return 1; // bytes

      // One byte types
      case Types.TINYINT:
      case Types.BOOLEAN:
        return 1; // bytes

      // Eight byte types
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        return 8; // bytes

      // Numeric/Decimal types
      case Types.NUMERIC:
      case Types.DECIMAL: {
        return 8 * 4; // bytes
      }

      // Four byte types
      case Types.INTEGER:
      case Types.REAL:
        return 4; // bytes

      // Two byte types
      case Types.SMALLINT:
        return 2; // bytes

      default:
        // Some drivers report zoned times under a vendor type code, so the type name is also
        // checked.
        if (columnTypeName.equals("TIMESTAMP WITH TIME ZONE") || columnTypeName.equals("TIME WITH TIME ZONE")) {
          return 8 * 4;
        }

        // Default case (Varchars)
        // Two byte variable length types
        // Multiply by 2 to account for two byte characters
        return getByteSizeForVariableLengthColumn(precision, maxLength, 2, inferMaxLengthForUnbounded);
    }
  }

  private static int getByteSizeForVariableLengthColumn(int precision, int maxLength, int byteSizeMultiplier, final boolean inferMaxLengthForUnbounded) {
    // Some drivers set the precision to 0/-1 for unbounded columns. Treat those as unbounded.
    int charCount = (precision > 0) ? precision : Integer.MAX_VALUE;

    if (ADAPTIVE_FETCH_OPTIMISTIC_VAR_COLUMN_SIZE > 0) {
      // When the optimistic size is positive it takes precedence over the other rules, and the
      // multiplier and maxLength are not applied.
      return Math.min(charCount, ADAPTIVE_FETCH_OPTIMISTIC_VAR_COLUMN_SIZE);
    }

    if (charCount != Integer.MAX_VALUE) {
      // Two bytes per character; throws on overflow, making the fetch size fall back to -1.
      return Math.multiplyExact(charCount, byteSizeMultiplier);
    }

    if (inferMaxLengthForUnbounded) {
      return maxLength;
    }

    return Integer.MAX_VALUE;
  }

  private static long getMaxResultBufferSizeInBytes(String maxResultBufferSize) throws Exception {
    if (maxResultBufferSize == null || maxResultBufferSize.isEmpty()) {
      return BYTES_MAX_BUFFER_SIZE_DEFAULT;
    }

    // The last character is the unit and the rest the number, e.g. "15P" gives 15 percent.
    String numericString = maxResultBufferSize.substring(0, maxResultBufferSize.length() - 1);
    long bytesPerUnit = 1000;
    long maxResultBufferInBytes = BYTES_MAX_BUFFER_SIZE_DEFAULT;
    char unit = maxResultBufferSize.charAt(maxResultBufferSize.length() - 1);
    switch (unit) {
      case 'K':
      case 'k':
        // Units are decimal: K = 1,000, M = 1,000,000 bytes.
        bytesPerUnit = bytesPerUnit * 1;
        maxResultBufferInBytes = bytesPerUnit * Integer.parseInt(numericString);
        LOGGER.info("Setting max result buffer size to {}{}, {} bytes.", numericString, unit, maxResultBufferInBytes);
        break;
      case 'M':
      case 'm':
        bytesPerUnit = bytesPerUnit * 1000;
        maxResultBufferInBytes = bytesPerUnit * Integer.parseInt(numericString);
        LOGGER.info("Setting max result buffer size to {}{}, {} bytes.", numericString, unit, maxResultBufferInBytes);
        break;
      case 'G':
      case 'g':
        bytesPerUnit = bytesPerUnit * 1000 * 1000;
        maxResultBufferInBytes = bytesPerUnit * Integer.parseInt(numericString);
        LOGGER.info("Setting max result buffer size to {}{}, {} bytes.", numericString, unit, maxResultBufferInBytes);
        break;
      case 'T':
      case 't':
        bytesPerUnit = bytesPerUnit * 1000 * 1000 * 1000;
        maxResultBufferInBytes = bytesPerUnit * Integer.parseInt(numericString);
        LOGGER.info("Setting max result buffer size to {}{}, {} bytes.", numericString, unit, maxResultBufferInBytes);
        break;
      case 'P':
      case 'p':
      case '%':
        // A bare "P" or "%" keeps the default size.
        if (maxResultBufferSize.length() > 1) {
          double ratio = Double.parseDouble(numericString) / 100.0;
          long maxJVMMemory = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
          // Cap at 90% of max memory.
          if (ratio > 0.9) {
            maxResultBufferInBytes = (long) (0.9 * maxJVMMemory);
          } else {
            maxResultBufferInBytes = (long) (ratio * maxJVMMemory);
          }
          LOGGER.info("Setting max result buffer size to {} bytes, {}% of the max heap size.", maxResultBufferInBytes, numericString);
        }
        break;
      default:
        maxResultBufferInBytes = BYTES_MAX_BUFFER_SIZE_DEFAULT;
        // An unknown unit falls back to 15% of the heap and is only logged.
        LOGGER.error("Cannot parse MAX_RESULT_BUFFER_SIZE. Using {} bytes as the default value.", maxResultBufferInBytes);
        break;
    }
    return maxResultBufferInBytes;
  }
}
