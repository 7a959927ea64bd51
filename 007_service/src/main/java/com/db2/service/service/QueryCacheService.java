/*
 * Runs SQL text on a JDBC connection supplied by the caller and turns up to 1000 rows into a list
 * of column labels plus label-keyed row maps, packaged as a CachedQueryResult. executeWithCache
 * and executeWithoutCache both categorize the SQL, time the shared executeQuery and record the
 * elapsed milliseconds. executeWithCache is also memoized by Spring's cache under a
 * connectionId|schema|SQL-hash key, but only when isFirstPage is true and the bean named
 * queryCategorizationService reports the SQL as cacheable. Each cell is converted by its JDBC
 * type: temporal values become normalized strings, floating values become scientific notation, FOR
 * BIT DATA becomes a hex map and previewable types become CellPreviewGenerator maps. getRowCount
 * runs a separate COUNT(*) over the same SQL, and only the statements and result sets opened here
 * are closed here; the connection is not.
 */
package com.db2.service.service;

import com.db2.service.constants.Db2ServiceConstants;
import com.db2.service.model.CachedQueryResult;
import com.db2.service.model.QueryCategory;
import com.db2.service.preview.CellPreview;
import com.db2.service.preview.CellPreviewGenerator;
import com.db2.service.preview.LobLocator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * Query Cache Service
 * ─────────────────────────────────────────────────────────────────────
 * Executes queries and caches first-page results of cacheable queries.
 * LOB / XML and other previewable columns are rendered through CellPreviewGenerator.
 */
@Service
public class QueryCacheService {

    private static final Logger log = LoggerFactory.getLogger(QueryCacheService.class);

    private final QueryCategorizationService categorizationService;
    private final CacheService               cacheService;

    /**
     * Caps every fetch loop in executeQuery at 1000 rows, whatever the category; for cacheable
     * categories it is also passed to Statement.setMaxRows, so the driver stops there too.
     */
    private static final int MAX_CACHEABLE_ROWS = 1000;

    public QueryCacheService(QueryCategorizationService categorizationService,
                              CacheService cacheService) {
        this.categorizationService = categorizationService;
        this.cacheService = cacheService;
        log.info("✓ QueryCacheService initialized");
    }

    // ── Cache methods ─────────────────────────────────────────────────────────

    @Cacheable(
        value = "queryCache",
        key = "#connectionId + '|' + #schema + '|' + T(com.db2.service.service.QueryCacheService).generateQueryHash(#sql)",
        condition = "#isFirstPage && @queryCategorizationService.isCacheable(#sql)"
    )
    public CachedQueryResult executeWithCache(String connectionId, String schema, String sql,
                                              Connection connection, boolean isFirstPage)
            throws Exception {

        // Spring evaluates the @Cacheable annotation before this body runs: when isFirstPage is
        // true and the SQL is cacheable, a stored result for the key is returned and nothing here
        // executes. The lines below therefore run only on a miss or when the condition is false,
        // and the annotation takes effect only for calls that go through the Spring proxy.
        QueryCategory category = categorizationService.categorizeQuery(sql);
        // Builds the same connectionId|schema|hash layout as the annotation key; here it is used
        // only for the log banner.
        String        cacheKey = generateCacheKey(connectionId, schema, sql);

        log.info("╔══════════════════════════════════════════════════════════════╗");
        log.info("║  Query Execution with Caching                                  ║");
        log.info("║  Connection: {}                                         ║", sanitize(connectionId));
        log.info("║  Schema: {}                                                  ║", sanitize(schema));
        log.info("║  Category: {}                                              ║", category);
        // The key is cut to its first 50 characters before sanitize, so sanitize never adds its
        // own ellipsis here.
        log.info("║  Cache Key: {}...                                       ║", sanitize(cacheKey.substring(0, Math.min(50, cacheKey.length()))));
        log.info("║  First Page: {}                                              ║", isFirstPage);
        log.info("╚══════════════════════════════════════════════════════════════╝");

        // The timing covers only executeQuery, including the fetching and conversion of every row,
        // and not the categorization or logging.
        long startTime = System.currentTimeMillis();

        CachedQueryResult result = executeQuery(connectionId, schema, sql, connection, category);

        long executionTime = System.currentTimeMillis() - startTime;
        result.setExecutionTimeMs(executionTime);

        log.info("⚠️  CACHE MISS - Query executed in {}ms, {} rows returned", executionTime, result.getRowCount());

        // This check only chooses which log line is written; what the cache stores is decided by
        // the annotation, and the result is returned unchanged either way.
        if (result.getRowCount() > MAX_CACHEABLE_ROWS) {
            log.warn("⚠️  Result too large to cache: {} rows (max: {})", result.getRowCount(), MAX_CACHEABLE_ROWS);
        } else {
            log.info("✓ Result cached: {} rows, estimated size: {} KB", result.getRowCount(), result.getEstimatedSizeBytes() / 1024);
        }

        return result;
    }

    /**
     * Follows the same path as executeWithCache but has no cache annotation, so every call reaches
     * the database; schema is only recorded on the result and is not used in the SQL.
     */
    public CachedQueryResult executeWithoutCache(String connectionId, String schema, String sql,
                                                  Connection connection)
            throws Exception {

        QueryCategory category = categorizationService.categorizeQuery(sql);

        log.info("╔══════════════════════════════════════════════════════════════╗");
        log.info("║  Query Execution WITHOUT Caching                               ║");
        log.info("║  Connection: {}                                         ║", sanitize(connectionId));
        log.info("║  Category: {}                                              ║", category);
        log.info("╚══════════════════════════════════════════════════════════════╝");

        long startTime = System.currentTimeMillis();
        CachedQueryResult result = executeQuery(connectionId, schema, sql, connection, category);
        long executionTime = System.currentTimeMillis() - startTime;
        result.setExecutionTimeMs(executionTime);

        log.info("✓ Query executed (no cache): {}ms, {} rows", executionTime, result.getRowCount());
        return result;
    }

    // ── Core query executor ───────────────────────────────────────────────────

    private CachedQueryResult executeQuery(String connectionId, String schema, String sql,
                                           Connection connection, QueryCategory category)
            throws Exception {

        // columns and rows are filled inside the try blocks and read after them, so the result is
        // built only once the statement and result set are closed; an SQLException propagates to
        // the caller and no partial result is returned.
        List<String>              columns      = new ArrayList<>();
        List<Map<String, Object>> rows         = new ArrayList<>();
        boolean                   hasLobColumns = false;

        // Only one semicolon is removed, and only when it is the very last character: "SELECT 1;"
        // becomes "SELECT 1", while "SELECT 1; " with a trailing space is passed through
        // unchanged.
        String executableSql = sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;

        try (Statement stmt = connection.createStatement()) {
            // The driver-side row limit applies only to cacheable categories; other categories
            // still stop at 1000 through the loop condition below.
            if (category.isCacheable()) {
                stmt.setMaxRows(MAX_CACHEABLE_ROWS);
            }

            // The JDBC query timeout is in seconds, so the statement gets up to five minutes.
            stmt.setQueryTimeout(300);

            try (ResultSet rs = stmt.executeQuery(executableSql)) {
                ResultSetMetaData metaData = rs.getMetaData();
                int columnCount = metaData.getColumnCount();

                // Only the CLOB and BLOB JDBC types set this flag; it does not change how cells
                // are read and is only stored on the result as containsLobColumns.
                hasLobColumns = containsLobColumns(metaData);
                if (hasLobColumns) {
                    log.info("⚠️  Query contains CLOB/BLOB columns – will generate previews, skip caching");
                }

                for (int i = 1; i <= columnCount; i++) {
                    // Headers use getColumnLabel, the same as the row keys, so with an alias such
                    // as "SELECT a AS b" the columns still match the row map keys.
                    columns.add(metaData.getColumnLabel(i));
                }

                // rowCount is the zero-based index of the row being built, which is what each
                // LobLocator receives, and at the end it equals rows.size().
                int rowCount = 0;
                // rs.next() is evaluated before the limit test, so once 1000 rows are stored the
                // cursor moves one more row that is never read; at most 1000 rows come back even
                // when setMaxRows was not applied.
                while (rs.next() && rowCount < MAX_CACHEABLE_ROWS) {
                    Map<String, Object> row = new LinkedHashMap<>();

                    // The branches below are tried in order and the first match wins: temporal
                    // types, then numeric types, then CHAR/VARCHAR FOR BIT DATA, then types
                    // previewable from metadata, and finally a getObject read that can still
                    // become a preview or a temporal string.
                    for (int i = 1; i <= columnCount; i++) {
                        String columnName = metaData.getColumnLabel(i);
                        int    columnType = metaData.getColumnType(i);
                        String typeName   = metaData.getColumnTypeName(i);
                        Object value;

                        if (columnType == java.sql.Types.TIMESTAMP
                                || columnType == java.sql.Types.TIMESTAMP_WITH_TIMEZONE
                                || columnType == java.sql.Types.DATE
                                || columnType == java.sql.Types.TIME
                                || columnType == java.sql.Types.TIME_WITH_TIMEZONE) {
                            // Temporal columns are read in the driver's string form rather than as
                            // objects, so cleanTimestampString can normalize the fraction; SQL
                            // NULL stays null.
                            value = cleanTimestampString(rs.getString(i), columnType);

                        } else if (columnType == java.sql.Types.BIGINT
                                    || columnType == java.sql.Types.DOUBLE
                                    || columnType == java.sql.Types.FLOAT
                                    || columnType == java.sql.Types.NUMERIC
                                    || columnType == java.sql.Types.REAL
                                    || columnType == java.sql.Types.DECIMAL) {
                            // All six numeric types arrive here, but formatToScientificNotation
                            // only rewrites FLOAT, REAL and DOUBLE; BIGINT, NUMERIC and DECIMAL
                            // keep the driver's string, so they reach the result as strings rather
                            // than numbers.
                            value = formatToScientificNotation(rs.getString(i), columnType);

                        } else if ((columnType == java.sql.Types.CHAR
                                    || columnType == java.sql.Types.VARCHAR)
                                    && typeName != null
                                    && typeName.toUpperCase().contains("FOR BIT DATA")) {
                            // FOR BIT DATA columns are read as raw bytes and shown as hex
                            byte[] bytes = rs.getBytes(i);
                            // wasNull is checked after getBytes, because JDBC requires it to
                            // follow a read; a SQL NULL yields null instead of an empty hex map.
                            value = (bytes != null && !rs.wasNull())
                                    ? createForBitDataLobValue(bytes, typeName)
                                    : null;

                        } else if (CellPreviewGenerator.isPreviewableType(columnType, null, typeName)) {
                            // ── Previewable column type: rendered as a cell preview ──
                            LobLocator locator = new LobLocator("", rowCount, columnName);
                            // The type check above passes null as the object, so it rests only on
                            // the type code and type name; any exception while building the
                            // preview is caught, so one bad cell becomes a fixed error string
                            // instead of failing the whole query.
                            try {
                                CellPreview preview = CellPreviewGenerator.generate(
                                        rs, metaData, i, columnName, locator);
                                // A null preview is stored as null.
                                value = (preview != null) ? preview.toMap() : null;
                            } catch (Exception e) {
                                log.warn("[CellPreview] executeQuery – failed for column {}: {}",
                                        sanitize(columnName), e.getMessage());
                                value = "[LOB/XML - read error]";
                            }

                        } else {
                            // Fallback for types the metadata check did not match: the value is
                            // read once with getObject and then tested again against the actual
                            // object, so an object returned by the driver can still be previewed.
                            Object objValue = rs.getObject(i);

                            if (objValue != null
                                    && CellPreviewGenerator.isPreviewableType(columnType, objValue, typeName)) {
                                LobLocator locator = new LobLocator("", rowCount, columnName);
                                try {
                                    CellPreview preview = CellPreviewGenerator.generate(
                                            rs, metaData, i, columnName, locator);
                                    // Unlike the metadata branch, a null preview here keeps the
                                    // raw object rather than null.
                                    value = (preview != null) ? preview.toMap() : objValue;
                                } catch (Exception e) {
                                    log.warn("[CellPreview] executeQuery object-fallback – column {}: {}",
                                            sanitize(columnName), e.getMessage());
                                    value = "[LOB/XML - read error]";
                                }

                            } else if (objValue instanceof java.sql.Timestamp
                                    || objValue instanceof java.sql.Date
                                    || objValue instanceof java.sql.Time
                                    || objValue instanceof java.time.LocalDateTime
                                    || objValue instanceof java.time.LocalDate
                                    || objValue instanceof java.time.LocalTime) {
                                // The JDBC type code did not mark this column as temporal, so the
                                // format follows the Java class instead: dates map to DATE, times
                                // to TIME, and Timestamp or LocalDateTime to TIMESTAMP; the cell
                                // is then read again with getString for formatting.
                                int actualType = columnType;
                                if (objValue instanceof java.sql.Date || objValue instanceof java.time.LocalDate) {
                                    actualType = java.sql.Types.DATE;
                                } else if (objValue instanceof java.sql.Time || objValue instanceof java.time.LocalTime) {
                                    actualType = java.sql.Types.TIME;
                                } else {
                                    actualType = java.sql.Types.TIMESTAMP;
                                }
                                value = cleanTimestampString(rs.getString(i), actualType);
                            } else {
                                // Everything else is stored as the driver's object, which is null
                                // for SQL NULL.
                                value = objValue;
                            }
                        }

                        // Keys are column labels, so if two columns share a label, the later value
                        // replaces the earlier one in this map while the columns list keeps both
                        // headers.
                        row.put(columnName, value);
                    }

                    rows.add(row);
                    rowCount++;
                }

                log.debug("Fetched {} rows", rowCount);
            }
        }

        // rowCount comes from rows.size(), and query keeps the caller's SQL, including any
        // semicolon stripped for execution; the calling method sets the execution time.
        CachedQueryResult result = new CachedQueryResult();
        result.setColumns(columns);
        result.setRows(rows);
        result.setRowCount(rows.size());
        result.setQuery(sql);
        result.setConnectionId(connectionId);
        result.setSchema(schema);
        result.setCategory(category);
        result.setContainsLobColumns(hasLobColumns);

        return result;
    }

    // ── COUNT query ───────────────────────────────────────────────────────────

    public long getRowCount(String sql, Connection connection) throws Exception {
        // Runs on the same connection as executeQuery but sets no query timeout and no row limit.
        log.info("╔══════════════════════════════════════════════════════════════╗");
        log.info("║  Direct COUNT Query Execution                                  ║");
        log.info("╚══════════════════════════════════════════════════════════════╝");

        long startTime = System.currentTimeMillis();
        // Wraps the caller's SQL as a derived table. One trailing semicolon is stripped here,
        // as in executeQuery.
        String countSource = sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
        // For example, "SELECT * FROM T;" becomes "SELECT COUNT(*) FROM (SELECT * FROM T) AS
        // count_query", so the inner SQL must be valid as a derived table.
        String countSql = String.format("SELECT COUNT(*) FROM (%s) AS count_query", countSource);
        log.debug("COUNT query: {}", sanitize(countSql.substring(0, Math.min(100, countSql.length()))));

        long count = 0;
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(countSql)) {
            // If the count query returns no row, 0 is returned.
            if (rs.next()) count = rs.getLong(1);
        }

        long executionTime = System.currentTimeMillis() - startTime;
        log.info("✓ COUNT query executed: {} rows in {}ms", count, executionTime);
        return count;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // Timestamps get exactly six fractional digits; dates and times lose a trailing ".0".
    public String cleanTimestampString(String timestamp, int columnType) {
        // A null input is returned as null, so SQL NULL stays null through both callers.
        if (timestamp == null) return timestamp;

        // DATE and both TIME types only lose a trailing ".0": "12:30:00.0" becomes "12:30:00",
        // while "12:30:00.5" is returned unchanged. TIMESTAMP_WITH_TIMEZONE is not in this list,
        // so it takes the fractional path below.
        if (columnType == java.sql.Types.DATE
                || columnType == java.sql.Types.TIME
                || columnType == java.sql.Types.TIME_WITH_TIMEZONE) {
            if (timestamp.endsWith(".0")) {
                return timestamp.substring(0, timestamp.length() - 2);
            }
            return timestamp;
        }

        // The last dot starts the fraction, and the scan stops at the first non-digit so that a
        // zone suffix is kept apart: "10:00:00.5+01:00" gives fractional "5" and zoneSuffix
        // "+01:00".
        int dotIndex = timestamp.lastIndexOf('.');
        if (dotIndex != -1) {
            int fracEnd = dotIndex + 1;
            while (fracEnd < timestamp.length() && Character.isDigit(timestamp.charAt(fracEnd))) {
                fracEnd++;
            }
            String fractional = timestamp.substring(dotIndex + 1, fracEnd);
            String zoneSuffix = timestamp.substring(fracEnd);
            // Short fractions are left-justified to a width of six and the padding spaces become
            // zeros, so "5" becomes "500000"; longer fractions are cut rather than rounded, so
            // "123456789" becomes "123456".
            if (fractional.length() < 6) {
                fractional = String.format("%-6s", fractional).replace(' ', '0');
                return timestamp.substring(0, dotIndex + 1) + fractional + zoneSuffix;
            } else if (fractional.length() > 6) {
                return timestamp.substring(0, dotIndex + 1) + fractional.substring(0, 6) + zoneSuffix;
            }
            return timestamp;
        } else {
            // With no dot at all, six zero digits are appended to the end of the string.
            return timestamp + ".000000";
        }
    }

    public String formatToScientificNotation(String value, int columnType) {
        // Null, empty and blank values are returned as they came.
        if (value == null || value.trim().isEmpty()) return value;

        // Only the binary floating types are rewritten; exact numerics pass through unchanged.
        if (columnType != java.sql.Types.FLOAT
                && columnType != java.sql.Types.REAL
                && columnType != java.sql.Types.DOUBLE) {
            return value;
        }

        try {
            java.math.BigDecimal decimal  = new java.math.BigDecimal(value.trim());
            // DOUBLE gets 14 digits after the point and FLOAT or REAL get 5, and the + flag forces
            // a sign, so a REAL value of 123.45 formats as "+1.23450E+02".
            int                  decimalPlaces = (columnType == java.sql.Types.DOUBLE) ? 14 : 5;
            String               formatString  = "%+." + decimalPlaces + "E";
            String               formatted     = String.format(formatString, decimal);
            // These steps widen the exponent to at least three digits: "E+02" becomes "E+002",
            // while an exponent that already had three digits, as in "E+123", first becomes
            // "E+0123" and then has the added zero removed by the regex. DOUBLE 0.001 ends as
            // "+1.00000000000000E-003".
            formatted = formatted.replace("E-", "E-0").replace("E+", "E+0");
            formatted = formatted.replaceAll("E([+-])0(\\d{3})", "E$1$2");
            return formatted;
        } catch (NumberFormatException e) {
            log.debug("Could not format numeric value '{}' to scientific notation, returning as-is",
                    sanitize(value));
            return value;
        }
    }

    /**
     * Returns at the first CLOB or BLOB column; other large types, such as NCLOB or XML, do not
     * count here.
     */
    private boolean containsLobColumns(ResultSetMetaData metaData) throws Exception {
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            int columnType = metaData.getColumnType(i);
            if (columnType == java.sql.Types.CLOB
                    || columnType == java.sql.Types.BLOB) {
                log.debug("LOB column detected: {} (type={})",
                        sanitize(metaData.getColumnName(i)),
                        columnType == java.sql.Types.CLOB ? "CLOB" : "BLOB");
                return true;
            }
        }
        return false;
    }

    public String generateCacheKey(String connectionId, String schema, String sql) {
        String hash = generateQueryHash(sql);
        return connectionId + "|" + schema + "|" + hash;
    }

    // ── LOB reading helpers ───────────────────────────────────────────────────

    private String readPartialClob(java.io.Reader reader, int maxChars) throws Exception {
        // Reads in chunks of 1024 characters and trims the last chunk so that at most maxChars are
        // kept. reader.read runs before the limit test, so once the limit is reached one more
        // chunk is read and discarded, and a maxChars of 0 returns an empty string after one read.
        char[]        buffer    = new char[1024];
        StringBuilder sb        = new StringBuilder();
        int           totalRead = 0;
        int           charsRead;
        while ((charsRead = reader.read(buffer)) != -1 && totalRead < maxChars) {
            if (totalRead + charsRead > maxChars) {
                charsRead = maxChars - totalRead;
            }
            sb.append(buffer, 0, charsRead);
            totalRead += charsRead;
        }
        return sb.toString();
    }

    /**
     * Fills a single buffer of maxBytes in place, because read may return fewer bytes than
     * requested, and stops at maxBytes or at end of stream. A null stream gives null, a maxBytes
     * of 0 gives an empty array without reading, and a short stream is copied into an array of
     * exactly the bytes read.
     */
    private byte[] readPartialBlobBytes(java.io.InputStream inputStream, int maxBytes) throws Exception {
        if (inputStream == null) return null;
        byte[] buffer    = new byte[maxBytes];
        int    totalRead = 0;
        int    bytesRead;
        while (totalRead < maxBytes
                && (bytesRead = inputStream.read(buffer, totalRead, maxBytes - totalRead)) != -1) {
            totalRead += bytesRead;
        }
        if (totalRead == 0) return new byte[0];
        byte[] result = new byte[totalRead];
        System.arraycopy(buffer, 0, result, 0, totalRead);
        return result;
    }

    /**
     * Decides whether a BLOB is labelled with its own type name: spatial ST_ names match anywhere
     * in the upper-cased name, BINARY and VARBINARY only as the whole name, and any name
     * containing FOR BIT DATA matches.
     */
    private boolean isSpatialBinaryType(String columnTypeName) {
        if (columnTypeName == null) return false;
        String upperType = columnTypeName.toUpperCase();
        return upperType.contains("ST_CURVE")
                || upperType.contains("ST_GEOMETRY")
                || upperType.contains("ST_LINESTRING")
                || upperType.contains("ST_MULTILINESTRING")
                || upperType.contains("ST_MULTIPOINT")
                || upperType.contains("ST_MULTIPOLYGON")
                || upperType.contains("ST_POINT")
                || upperType.contains("ST_POLYGON")
                || upperType.equals("BINARY")
                || upperType.equals("VARBINARY")
                || upperType.contains("BINARY LARGE OBJECT")
                || upperType.contains("CHAR () FOR BIT DATA")
                || upperType.contains("VARCHAR () FOR BIT DATA")
                || upperType.contains("LONG VARCHAR FOR BIT DATA")
                || upperType.contains("FOR BIT DATA");
    }

    private Map<String, Object> createForBitDataLobValue(byte[] bytes, String columnTypeName) {
        // A null type name falls through to CHARACTER, and the columnType entry then holds null.
        // LONG is tested first because a LONG VARCHAR name also contains VARCHAR.
        String upper = columnTypeName == null ? "" : columnTypeName.toUpperCase();
        String displayType;
        if (upper.contains("LONG")) {
            displayType = "LONG VARCHAR";
        } else if (upper.contains("VARCHAR")) {
            displayType = "VARCHAR";
        } else {
            displayType = "CHARACTER";
        }

        Map<String, Object> lobValue = new LinkedHashMap<>();
        lobValue.put("__db2Lob", true);
        lobValue.put("lobType", displayType);
        lobValue.put("displayLabel", "View " + displayType);
        lobValue.put("columnType", columnTypeName);

        // The preview is limited by the shared PREVIEW_BLOB_MAX_BYTES constant and fullValue by
        // 32768 bytes, and neither limit exceeds the actual length.
        int    previewLimit = Math.min(Db2ServiceConstants.PREVIEW_BLOB_MAX_BYTES, bytes.length);
        int    fullLimit    = Math.min(32768, bytes.length);
        String previewHex   = CellPreviewGenerator.bytesToHex(bytes, 0, previewLimit);
        String fullHex      = CellPreviewGenerator.bytesToHex(bytes, 0, fullLimit);

        // An ellipsis marks a preview that is shorter than the data, and an empty byte array gives
        // an empty preview; truncated below is measured against the 32768-byte cap, not the
        // preview cap.
        lobValue.put("preview", previewHex.isEmpty() ? "" : (bytes.length > previewLimit ? previewHex + "…" : previewHex));
        lobValue.put("fullValue", fullHex);
        lobValue.put("encoding", "hex");
        lobValue.put("truncated", bytes.length > fullLimit);
        lobValue.put("sizeBytes", (long) bytes.length);
        return lobValue;
    }

    /**
     * This overload leaves out the columnType entry.
     */
    private Map<String, Object> createClobLobValue(java.sql.Clob clob) throws Exception {
        return createClobLobValue(clob, null);
    }

    private Map<String, Object> createClobLobValue(java.sql.Clob clob, String columnTypeName) throws Exception {
        Map<String, Object> lobValue = new LinkedHashMap<>();
        lobValue.put("__db2Lob", true);
        lobValue.put("lobType", "CLOB");
        lobValue.put("displayLabel", "View CLOB");
        if (columnTypeName != null) lobValue.put("columnType", columnTypeName);

        try {
            // The length is clamped to int before the caps of 512 preview and 32768 full
            // characters, so a CLOB of 1000 characters gets a 512-character preview, a
            // 1000-character fullValue and truncated false, while one of 40000 gets 32768
            // characters and truncated true.
            long length       = clob.length();
            int  previewLimit = (int) Math.min(512,   Math.min(length, Integer.MAX_VALUE));
            int  fullLimit    = (int) Math.min(32768, Math.min(length, Integer.MAX_VALUE));

            String preview;
            // The preview and the full value use separate character streams, each closed in its
            // own finally block, so the full read starts again from the beginning instead of
            // continuing after the preview.
            java.io.Reader previewReader = clob.getCharacterStream();
            try { preview = readPartialClob(previewReader, previewLimit); }
            finally { try { previewReader.close(); } catch (java.io.IOException e) { log.warn("Error closing CLOB preview reader", e); } }

            String fullValue;
            java.io.Reader fullReader = clob.getCharacterStream();
            try { fullValue = readPartialClob(fullReader, fullLimit); }
            finally { try { fullReader.close(); } catch (java.io.IOException e) { log.warn("Error closing CLOB full reader", e); } }

            boolean truncated = length > fullValue.length();
            lobValue.put("preview", preview);
            lobValue.put("fullValue", fullValue);
            lobValue.put("encoding", "text");
            lobValue.put("truncated", truncated);
            lobValue.put("sizeChars", length);
        } finally {
            // free runs whether or not reading succeeded, and a failure to free is only logged so
            // that it cannot hide the reading result; the Clob must not be used again afterwards.
            try { clob.free(); } catch (Exception e) { log.warn("Error freeing CLOB", e); }
        }
        return lobValue;
    }

    private Map<String, Object> createBlobLobValue(java.sql.Blob blob) throws Exception {
        return createBlobLobValue(blob, null);
    }

    private Map<String, Object> createBlobLobValue(java.sql.Blob blob, String columnTypeName) throws Exception {
        Map<String, Object> lobValue = new LinkedHashMap<>();
        lobValue.put("__db2Lob", true);

        // For spatial or binary type names the name itself becomes lobType and part of the label;
        // otherwise, including when the name is null, the entry is labelled BLOB.
        boolean isSpatialBinary = isSpatialBinaryType(columnTypeName);
        String  lobType = isSpatialBinary && columnTypeName != null ? columnTypeName : "BLOB";
        lobValue.put("lobType", lobType);
        String displayLabel = isSpatialBinary ? "View " + columnTypeName : "View BLOB";
        lobValue.put("displayLabel", displayLabel);
        if (columnTypeName != null) lobValue.put("columnType", columnTypeName);

        try {
            long length       = blob.length();
            // Uses the same 512 and 32768 caps as the CLOB path but counts bytes, and the size
            // goes under sizeBytes instead of sizeChars.
            int  previewLimit = (int) Math.min(512,   Math.min(length, Integer.MAX_VALUE));
            int  fullLimit    = (int) Math.min(32768, Math.min(length, Integer.MAX_VALUE));

            byte[] previewBytes;
            java.io.InputStream previewStream = blob.getBinaryStream();
            try { previewBytes = readPartialBlobBytes(previewStream, previewLimit); }
            finally { try { previewStream.close(); } catch (java.io.IOException e) { log.warn("Error closing BLOB preview stream", e); } }

            byte[] fullBytes;
            java.io.InputStream fullStream = blob.getBinaryStream();
            try { fullBytes = readPartialBlobBytes(fullStream, fullLimit); }
            finally { try { fullStream.close(); } catch (java.io.IOException e) { log.warn("Error closing BLOB full stream", e); } }

            boolean truncated     = length > fullBytes.length;
            // The bytes are Base64-encoded, unlike the hex used for FOR BIT DATA; an empty BLOB
            // gets the preview text "[empty blob]" and an empty fullValue.
            String  previewBase64 = java.util.Base64.getEncoder().encodeToString(previewBytes);
            String  fullBase64    = java.util.Base64.getEncoder().encodeToString(fullBytes);

            lobValue.put("preview", previewBase64.isEmpty() ? "[empty blob]" : previewBase64);
            lobValue.put("fullValue", fullBase64);
            lobValue.put("encoding", "base64");
            lobValue.put("truncated", truncated);
            lobValue.put("sizeBytes", length);
        } finally {
            // As with CLOBs, the Blob is freed after both reads or on failure.
            try { blob.free(); } catch (Exception e) { log.warn("Error freeing BLOB", e); }
        }
        return lobValue;
    }

    public static String generateQueryHash(String sql) {
        try {
            String normalized = sql.trim().replaceAll("\\s+", " ");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(normalized.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            // Each byte is masked to 0..255 and written as two lowercase hex digits, with
            // one-digit values padded by a zero, which gives 64 characters for the 32-byte SHA-256
            // digest.
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // When SHA-256 is unavailable, the key is the decimal String.hashCode of the raw SQL
            // before whitespace normalization, so whitespace differences then give different keys.
            return String.valueOf(sql.hashCode());
        }
    }

    /**
     * Prepares text for single-line log entries: CR and LF become spaces, and anything over 50
     * characters is cut to 47 plus "...", so a 60-character SQL string logs as exactly 50
     * characters; null becomes the text "null".
     */
    private String sanitize(String input) {
        if (input == null) return "null";
        String sanitized = input.replaceAll("[\r\n]", " ");
        if (sanitized.length() > 50) {
            sanitized = sanitized.substring(0, 47) + "...";
        }
        return sanitized;
    }
}
