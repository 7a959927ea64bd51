package com.db2.service.export;

import com.db2.service.constants.Db2ServiceConstants;
import com.zaxxer.hikari.HikariDataSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for exporting table data to CSV and JSON files.
 * Supports LOB columns (CLOB, BLOB, XML) with chunked streaming.
 */
public class FileExportService {
    private static final Logger log = LoggerFactory.getLogger(FileExportService.class);

    /**
     * Export result.
     */
    public static class ExportResult {
        public long rowCount;
        public long fileSize;
        public long elapsedMs;
        public boolean success;
        public String error;

        /**
         * LinkedHashMap keeps the keys in insertion order. The error key appears only when an
         * error message has been set.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("rowCount", rowCount);
            map.put("fileSize", fileSize);
            map.put("elapsedMs", elapsedMs);
            map.put("success", success);
            if (error != null) {
                map.put("error", error);
            }
            return map;
        }
    }

    /**
     * Export table data to CSV format with UTF-8 encoding.
     * LOB columns (CLOB, BLOB, XML) are exported with chunked streaming.
     *
     * @param dataSource Database connection
     * @param schema Schema name
     * @param tableName Table name
     * @param outputPath Output file path
     * @param config Export configuration
     * @param progressCallback Optional callback for progress updates (rows exported)
     * @return Export result
     */
    public ExportResult exportToCSV(
            HikariDataSource dataSource,
            String schema,
            String tableName,
            String outputPath,
            ExportConfiguration config,
            Consumer<Long> progressCallback
    ) throws SQLException, IOException {

        log.info("Starting CSV export from {}.{} to {} (UTF-8)", schema, tableName, outputPath);

        ExportResult result = new ExportResult();
        long startTime = System.currentTimeMillis();

        // The schema and table name are quoted before being formatted into the SQL, because
        // identifiers cannot be bound as parameters.
        String sql = String.format("SELECT * FROM %s.%s",
            quoteIdentifier(schema),
            quoteIdentifier(tableName));

        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql,
                 ResultSet.TYPE_FORWARD_ONLY,
                 ResultSet.CONCUR_READ_ONLY);
             FileOutputStream fos = new FileOutputStream(outputPath);
             OutputStreamWriter osw = new OutputStreamWriter(fos, java.nio.charset.StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(osw, 65536)) {

            // The fetch size controls how many rows the driver pulls per round trip. Combined with
            // forward-only, read-only access, the table is streamed rather than loaded into
            // memory.
            stmt.setFetchSize(config.getFetchSize());

            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData metaData = rs.getMetaData();
                int columnCount = metaData.getColumnCount();

                // The arrays are sized columnCount + 1 so they can be indexed by the 1-based JDBC
                // column number; slot 0 is never used.
                boolean[] isLobColumn = new boolean[columnCount + 1];
                int[] columnTypes = new int[columnCount + 1];
                String[] columnTypeNames = new String[columnCount + 1];

                for (int i = 1; i <= columnCount; i++) {
                    metaData.getColumnName(i);
                    columnTypeNames[i] = metaData.getColumnTypeName(i);

                    // If the driver cannot report a JDBC type, the column falls back by type name.
                    // Names containing XML become SQLXML, and everything else is read as plain
                    // text through getString.
                    try {
                        columnTypes[i] = metaData.getColumnType(i);
                    } catch (SQLException e) {
                        if (columnTypeNames[i] != null &&
                            columnTypeNames[i].toUpperCase().contains("XML")) {
                            columnTypes[i] = java.sql.Types.SQLXML;
                        } else {
                            columnTypes[i] = java.sql.Types.VARCHAR;
                        }
                    }

                    isLobColumn[i] = (columnTypes[i] == java.sql.Types.CLOB ||
                                     columnTypes[i] == java.sql.Types.NCLOB ||
                                     columnTypes[i] == java.sql.Types.SQLXML ||
                                     columnTypes[i] == java.sql.Types.BLOB ||
                                     columnTypes[i] == java.sql.Types.BINARY ||
                                     columnTypes[i] == java.sql.Types.VARBINARY ||
                                     columnTypes[i] == java.sql.Types.LONGVARBINARY);

                    // This catches XML columns whose driver-reported type is not SQLXML, so they
                    // still take the LOB path and are read via getString or getObject.
                    if (!isLobColumn[i] && columnTypeNames[i] != null &&
                        columnTypeNames[i].toUpperCase().contains("XML")) {
                        isLobColumn[i] = true;
                        columnTypes[i] = java.sql.Types.SQLXML;
                    }
                }

                // Write CSV header
                for (int i = 1; i <= columnCount; i++) {
                    if (i > 1) writer.write(',');
                    writer.write(escapeCSV(metaData.getColumnName(i)));
                }
                // The header is written even when the table has no rows, so an empty table
                // produces a one-line file.
                writer.write('\n');

                // Write data rows
                while (rs.next()) {
                    result.rowCount++;

                    for (int i = 1; i <= columnCount; i++) {
                        if (i > 1) writer.write(',');

                        if (isLobColumn[i]) {
                            writeLobToCSV(rs, i, columnTypes[i], writer);
                        } else {
                            String value = rs.getString(i);
                            // When the value is SQL NULL, nothing is written, which leaves an
                            // empty field between commas. NULL and the empty string therefore
                            // produce identical CSV output.
                            if (value != null && !rs.wasNull()) {
                                writer.write(escapeCSV(value));
                            }
                        }
                    }

                    writer.write('\n');

                    // The callback fires every 100 rows, for example at 100, 200 and 300. A final
                    // partial count such as 250 is never reported here, so callers should read
                    // rowCount from the result instead.
                    if (progressCallback != null && result.rowCount % Db2ServiceConstants.EXPORT_PROGRESS_INTERVAL == 0) {
                        progressCallback.accept(result.rowCount);
                    }
                }
            }

            writer.flush();
            // The size is read after flush but while the stream is still open. The flush pushes
            // the buffered 64 KiB writer into the file, so the length reflects all written data.
            result.fileSize = new File(outputPath).length();
        }

        // success is set only when no exception escapes. On any SQLException or IOException the
        // method throws, and no ExportResult with success=false is returned.
        result.elapsedMs = System.currentTimeMillis() - startTime;
        result.success = true;

        log.info("CSV export completed: {} rows, {} bytes in {}ms",
            result.rowCount, result.fileSize, result.elapsedMs);

        return result;
    }

    /**
     * Export table data to JSON format with UTF-8 encoding.
     * LOB columns (CLOB, BLOB, XML) are exported with chunked streaming.
     *
     * @param dataSource Database connection
     * @param schema Schema name
     * @param tableName Table name
     * @param outputPath Output file path
     * @param config Export configuration
     * @param progressCallback Optional callback for progress updates (rows exported)
     * @return Export result
     */
    public ExportResult exportToJSON(
            HikariDataSource dataSource,
            String schema,
            String tableName,
            String outputPath,
            ExportConfiguration config,
            Consumer<Long> progressCallback
    ) throws SQLException, IOException {

        log.info("Starting JSON export from {}.{} to {} (UTF-8)", schema, tableName, outputPath);

        ExportResult result = new ExportResult();
        long startTime = System.currentTimeMillis();

        String sql = String.format("SELECT * FROM %s.%s",
            quoteIdentifier(schema),
            quoteIdentifier(tableName));

        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql,
                 ResultSet.TYPE_FORWARD_ONLY,
                 ResultSet.CONCUR_READ_ONLY);
             FileOutputStream fos = new FileOutputStream(outputPath);
             OutputStreamWriter osw = new OutputStreamWriter(fos, java.nio.charset.StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(osw, 65536)) {

            stmt.setFetchSize(config.getFetchSize());

            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData metaData = rs.getMetaData();
                int columnCount = metaData.getColumnCount();

                boolean[] isLobColumn = new boolean[columnCount + 1];
                int[] columnTypes = new int[columnCount + 1];
                String[] columnTypeNames = new String[columnCount + 1];

                for (int i = 1; i <= columnCount; i++) {
                    metaData.getColumnName(i);
                    columnTypeNames[i] = metaData.getColumnTypeName(i);

                    // Same fallback as the CSV export. The failure is logged at debug level only,
                    // so the export continues.
                    try {
                        columnTypes[i] = metaData.getColumnType(i);
                    } catch (SQLException e) {
                        log.debug("getColumnType() failed for column {}: {} - SQLCODE={}, SQLSTATE={}",
                            i, e.getMessage(), e.getErrorCode(), e.getSQLState());
                        if (columnTypeNames[i] != null &&
                            columnTypeNames[i].toUpperCase().contains("XML")) {
                            columnTypes[i] = java.sql.Types.SQLXML;
                        } else {
                            columnTypes[i] = java.sql.Types.VARCHAR;
                        }
                    }

                    isLobColumn[i] = (columnTypes[i] == java.sql.Types.CLOB ||
                                     columnTypes[i] == java.sql.Types.NCLOB ||
                                     columnTypes[i] == java.sql.Types.SQLXML ||
                                     columnTypes[i] == java.sql.Types.BLOB ||
                                     columnTypes[i] == java.sql.Types.BINARY ||
                                     columnTypes[i] == java.sql.Types.VARBINARY ||
                                     columnTypes[i] == java.sql.Types.LONGVARBINARY);

                    if (!isLobColumn[i] && columnTypeNames[i] != null &&
                        columnTypeNames[i].toUpperCase().contains("XML")) {
                        isLobColumn[i] = true;
                        columnTypes[i] = java.sql.Types.SQLXML;
                    }
                }

                // Start JSON array
                writer.write('[');

                // This flag lets a comma be written before every row except the first. An empty
                // table yields "[]".
                boolean firstRow = true;
                while (rs.next()) {
                    result.rowCount++;

                    if (!firstRow) {
                        writer.write(',');
                    }
                    firstRow = false;

                    // Start JSON object
                    writer.write('{');

                    for (int i = 1; i <= columnCount; i++) {
                        if (i > 1) writer.write(',');

                        writer.write('"');
                        writeJsonEscaped(writer, metaData.getColumnName(i));
                        writer.write("\":");

                        if (isLobColumn[i]) {
                            writeLobToJSON(rs, i, columnTypes[i], writer);
                        } else {
                            String value = rs.getString(i);
                            // SQL NULL becomes the JSON literal null. Every non-NULL value,
                            // including numbers and booleans, is emitted as a quoted string.
                            if (value == null || rs.wasNull()) {
                                writer.write("null");
                            } else {
                                writer.write('"');
                                writeJsonEscaped(writer, value);
                                writer.write('"');
                            }
                        }
                    }

                    // End JSON object
                    writer.write('}');

                    if (progressCallback != null && result.rowCount % Db2ServiceConstants.EXPORT_PROGRESS_INTERVAL == 0) {
                        progressCallback.accept(result.rowCount);
                    }
                }

                // End JSON array
                writer.write(']');
            }

            writer.flush();
            result.fileSize = new File(outputPath).length();
        }

        result.elapsedMs = System.currentTimeMillis() - startTime;
        result.success = true;

        log.info("JSON export completed: {} rows, {} bytes in {}ms",
            result.rowCount, result.fileSize, result.elapsedMs);

        return result;
    }

    /**
     * Write LOB column value to CSV format.
     * CLOBs are streamed as text, BLOBs are Base64 encoded, XML is streamed as text.
     */
    private void writeLobToCSV(ResultSet rs, int columnIndex, int columnType, BufferedWriter writer)
            throws SQLException, IOException {

        // CLOB - stream as text
        if (columnType == java.sql.Types.CLOB || columnType == java.sql.Types.NCLOB) {
            Clob clob = rs.getClob(columnIndex);
            if (clob != null && !rs.wasNull()) {
                // A CLOB is always wrapped in quotes, regardless of its content. Embedded quotes
                // are doubled while streaming, so commas and newlines inside the CLOB stay within
                // the field.
                writer.write('"');
                try (Reader reader = clob.getCharacterStream()) {
                    streamClobToCSV(reader, writer);
                }
                writer.write('"');
                clob.free();
            }
        }
        // SQLXML - try getString first, then getObject
        else if (columnType == java.sql.Types.SQLXML) {
            String xmlString = null;

            // First attempt: try getString
            try {
                // When getString succeeds, that value is used as returned. When it returns null,
                // the getObject fallback is not tried in the CSV path.
                xmlString = rs.getString(columnIndex);
            } catch (SQLException e) {
                // getString failed, try alternative method
                try {
                    Object objectValue = rs.getObject(columnIndex);
                    if (objectValue == null || rs.wasNull()) {
                        // Truly NULL
                        xmlString = null;
                    } else {
                        // Try to convert to String
                        if (objectValue instanceof String) {
                            xmlString = (String) objectValue;
                        } else if (objectValue instanceof java.sql.SQLXML) {
                            java.sql.SQLXML sqlxml = (java.sql.SQLXML) objectValue;
                            xmlString = sqlxml.getString();
                            // The SQLXML object is freed once its text has been copied into
                            // xmlString.
                            sqlxml.free();
                        } else {
                            // Try toString() as last resort
                            xmlString = objectValue.toString();
                        }
                    }
                } catch (SQLException e2) {
                    log.debug("Failed to read XML as object: {} - SQLCODE={}, SQLSTATE={}",
                        e2.getMessage(), e2.getErrorCode(), e2.getSQLState());
                }
            }

            // wasNull reflects the most recent getter call made on this column, whether that was
            // getString or getObject.
            if (xmlString != null && !rs.wasNull()) {
                writer.write('"');
                for (int i = 0; i < xmlString.length(); i++) {
                    char c = xmlString.charAt(i);
                    // Escape quotes for CSV
                    if (c == '"') {
                        writer.write('"'); // Double the quote
                    }
                    writer.write(c);
                }
                writer.write('"');
            }
        }
        // BLOB - Base64 encode and stream
        else if (columnType == java.sql.Types.BLOB) {
            Blob blob = rs.getBlob(columnIndex);
            if (blob != null && !rs.wasNull()) {
                // CSV BLOB output is bare Base64 inside quotes, with none of the type or size
                // wrapper used for JSON.
                writer.write('"');
                try (InputStream inputStream = blob.getBinaryStream()) {
                    streamBlobToBase64CSV(inputStream, writer);
                }
                writer.write('"');
                blob.free();
            }
        }
        // Binary types - Base64 encode
        else if (columnType == java.sql.Types.BINARY ||
                 columnType == java.sql.Types.VARBINARY ||
                 columnType == java.sql.Types.LONGVARBINARY) {
            byte[] bytes = rs.getBytes(columnIndex);
            if (bytes != null && !rs.wasNull()) {
                writer.write('"');
                String base64 = Base64.getEncoder().encodeToString(bytes);
                writer.write(base64);
                writer.write('"');
            }
        }
    }

    /**
     * Write LOB column value to JSON format.
     * CLOBs are streamed as JSON strings, BLOBs are Base64 encoded in JSON object.
     */
    private void writeLobToJSON(ResultSet rs, int columnIndex, int columnType, BufferedWriter writer)
            throws SQLException, IOException {

        // CLOB - stream as JSON string
        if (columnType == java.sql.Types.CLOB || columnType == java.sql.Types.NCLOB) {
            Clob clob = rs.getClob(columnIndex);
            if (clob != null && !rs.wasNull()) {
                writer.write('"');
                try (Reader reader = clob.getCharacterStream()) {
                    streamClobToJSON(reader, writer);
                }
                writer.write('"');
                clob.free();
            } else {
                writer.write("null");
            }
        }
        // SQLXML - try getString first, then getObject
        else if (columnType == java.sql.Types.SQLXML) {
            String xmlString = null;

            // First attempt: try getString
            try {
                // A failure here is ignored, and a null result also triggers the getObject attempt
                // below.
                xmlString = rs.getString(columnIndex);
            } catch (SQLException e) {
                // getString failed, try alternative method
            }

            // If getString failed or returned null, try getObject
            if (xmlString == null) {
                try {
                    Object objectValue = rs.getObject(columnIndex);
                    if (objectValue == null || rs.wasNull()) {
                        // Truly NULL
                        xmlString = null;
                    } else {
                        // Try to convert to String
                        if (objectValue instanceof String) {
                            xmlString = (String) objectValue;
                        } else if (objectValue instanceof java.sql.SQLXML) {
                            java.sql.SQLXML sqlxml = (java.sql.SQLXML) objectValue;
                            xmlString = sqlxml.getString();
                            sqlxml.free();
                        } else {
                            // Try toString() as last resort
                            xmlString = objectValue.toString();
                        }
                    }
                } catch (SQLException e) {
                    // The read failure is logged, and the column is written as JSON null so the
                    // rest of the row is still produced.
                    log.warn("Failed to read XML column at index {}: {} - SQLCODE={}, SQLSTATE={}",
                        columnIndex, e.getMessage(), e.getErrorCode(), e.getSQLState());
                    // Continue with null value
                }
            }

            if (xmlString != null && !rs.wasNull()) {
                writer.write('"');
                writeJsonEscaped(writer, xmlString);
                writer.write('"');
            } else {
                // NULL value
                writer.write("null");
            }
        }
        // BLOB - Base64 encode in JSON object
        else if (columnType == java.sql.Types.BLOB) {
            Blob blob = rs.getBlob(columnIndex);
            if (blob != null && !rs.wasNull()) {
                // The size is taken from blob.length(), which is the raw byte count, not the
                // length of the Base64 text. For example, 3072 bytes produce 4096 characters.
                long blobSize = blob.length();

                // Write JSON object with metadata
                writer.write("{\"type\":\"BLOB\",\"encoding\":\"base64\",\"size\":");
                writer.write(String.valueOf(blobSize));
                writer.write(",\"data\":\"");

                try (InputStream inputStream = blob.getBinaryStream()) {
                    streamBlobToBase64JSON(inputStream, writer);
                }

                writer.write("\"}");
                blob.free();
            } else {
                writer.write("null");
            }
        }
        // Binary types - Base64 encode
        else if (columnType == java.sql.Types.BINARY ||
                 columnType == java.sql.Types.VARBINARY ||
                 columnType == java.sql.Types.LONGVARBINARY) {
            byte[] bytes = rs.getBytes(columnIndex);
            if (bytes != null && !rs.wasNull()) {
                writer.write("{\"type\":\"BINARY\",\"encoding\":\"base64\",\"size\":");
                writer.write(String.valueOf(bytes.length));
                writer.write(",\"data\":\"");

                String base64 = Base64.getEncoder().encodeToString(bytes);
                writer.write(base64);

                writer.write("\"}");
            } else {
                writer.write("null");
            }
        }
    }

    /**
     * Stream CLOB content to CSV with escaping.
     */
    private void streamClobToCSV(Reader reader, BufferedWriter writer) throws IOException {
        char[] buffer = new char[Db2ServiceConstants.EXPORT_STREAM_BUFFER_SIZE];
        int charsRead;

        while ((charsRead = reader.read(buffer)) != -1) {
            for (int i = 0; i < charsRead; i++) {
                char c = buffer[i];
                // Escape quotes for CSV
                if (c == '"') {
                    writer.write('"'); // Double the quote
                }
                writer.write(c);
            }
        }
    }

    /**
     * Stream CLOB content to JSON with escaping.
     */
    private void streamClobToJSON(Reader reader, BufferedWriter writer) throws IOException {
        char[] buffer = new char[Db2ServiceConstants.EXPORT_STREAM_BUFFER_SIZE];
        int charsRead;

        while ((charsRead = reader.read(buffer)) != -1) {
            for (int i = 0; i < charsRead; i++) {
                writeJsonChar(writer, buffer[i]);
            }
        }
    }

    /**
     * Stream BLOB as Base64 for CSV.
     */
    private void streamBlobToBase64CSV(InputStream inputStream, BufferedWriter writer) throws IOException {
        // 3072 is a multiple of 3, so each full chunk encodes to 4096 Base64 chars with no '='
        // padding. Only the last chunk is padded, which keeps the concatenated output a single
        // valid Base64 string. readNBytes tops up short reads until the buffer is full or the
        // stream ends, because read() may return fewer bytes than the buffer holds.
        byte[] buffer = new byte[3072]; // Multiple of 3 for Base64 alignment
        int bytesRead;

        while ((bytesRead = inputStream.readNBytes(buffer, 0, buffer.length)) > 0) {
            // Only the bytes actually read are encoded. Encoding the whole buffer after a short
            // read would append stale bytes from the previous iteration.
            byte[] chunk = new byte[bytesRead];
            System.arraycopy(buffer, 0, chunk, 0, bytesRead);
            String base64Chunk = Base64.getEncoder().encodeToString(chunk);
            writer.write(base64Chunk);
        }
    }

    /**
     * Stream BLOB as Base64 for JSON.
     */
    private void streamBlobToBase64JSON(InputStream inputStream, BufferedWriter writer) throws IOException {
        // Same alignment rule as the CSV variant: 3072 bytes encode to exactly 4096 chars with no
        // padding. Short reads are topped up before encoding, so no '=' padding appears inside
        // the JSON data string.
        byte[] buffer = new byte[3072]; // Multiple of 3 for Base64 alignment
        int bytesRead;

        while ((bytesRead = inputStream.readNBytes(buffer, 0, buffer.length)) > 0) {
            byte[] chunk = new byte[bytesRead];
            System.arraycopy(buffer, 0, chunk, 0, bytesRead);
            String base64Chunk = Base64.getEncoder().encodeToString(chunk);
            writer.write(base64Chunk);
        }
    }

    /**
     * Escape CSV field value.
     */
    private String escapeCSV(String value) {
        if (value == null) {
            return "";
        }

        // If value contains comma, quote, or newline, wrap in quotes and escape quotes
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }

        return value;
    }

    /**
     * Write a JSON string value, without its quotes.
     */
    private void writeJsonEscaped(BufferedWriter writer, String value) throws IOException {
        // null writes nothing here. Callers write the JSON literal null themselves before ever
        // reaching this method.
        if (value == null) {
            return;
        }

        for (int i = 0; i < value.length(); i++) {
            writeJsonChar(writer, value.charAt(i));
        }
    }

    /**
     * Write one character of a JSON string value, escaped.
     */
    private void writeJsonChar(BufferedWriter writer, char c) throws IOException {
        // Escape special JSON characters
        switch (c) {
            case '"':
                writer.write("\\\"");
                break;
            case '\\':
                writer.write("\\\\");
                break;
            case '\n':
                writer.write("\\n");
                break;
            case '\r':
                writer.write("\\r");
                break;
            case '\t':
                writer.write("\\t");
                break;
            default:
                // Control characters need Unicode escaping
                if (c < 0x20) {
                    writer.write(String.format("\\u%04x", (int) c));
                } else {
                    writer.write(c);
                }
                break;
        }
    }

    /**
     * Quote identifier for DB2.
     */
    private String quoteIdentifier(String identifier) {
        // Always quote; embedded quotes are doubled
        return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
    }
}
