package com.db2.service.preview;

import com.db2.service.constants.Db2ServiceConstants;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLXML;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates small CellPreviews for LOB columns.
 * <p>
 * Callers must invoke this while the row is current, because LOB readers may become
 * invalid after the cursor advances. These methods eagerly read preview bytes/chars into Strings.
 * <p>
 * Detection strategy (layered):
 * <ol>
 *   <li>JDBC type number — CLOB, LONGVARCHAR, LONGNVARCHAR, BLOB, binary types, SQLXML</li>
 *   <li>Runtime object — Clob, Blob, SQLXML, or a DB2 class name containing "LOB", "XML", "AM.CS", "AM.CP"</li>
 *   <li>DB2 type name — spatial and bit-data types</li>
 * </ol>
 */
public final class CellPreviewGenerator {

    private static final Logger log = LoggerFactory.getLogger(CellPreviewGenerator.class);

    // Hex conversion lookup table
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Generates a CellPreview for the given column value.
     *
     * @param rs         the ResultSet positioned on the row
     * @param meta       ResultSetMetaData for column info
     * @param colIndex   1-based column index
     * @param columnName column name, used for logging
     * @param locator    used for lazy content fetch
     * @return a CellPreview, or {@code null} if the column is not a LOB type
     */
    public static CellPreview generate(ResultSet rs, ResultSetMetaData meta, int colIndex, String columnName, LobLocator locator) throws Exception {
        int jdbcType = meta.getColumnType(colIndex);
        String typeName = meta.getColumnTypeName(colIndex);

        // --- CLOB (character large objects) ---
        if (jdbcType == Types.CLOB || jdbcType == -16 || jdbcType == -1) {
            // For -1 (LONGVARCHAR), the value could be String or Clob
            Clob clob = null;
            // Drivers that cannot return LONGVARCHAR as a Clob throw here, and the code falls
            // through to getString.
            try { clob = rs.getClob(colIndex); } catch (Exception ignored) {}
            if (clob != null && !rs.wasNull()) {
                return fromClob(clob, typeName, locator);
            }
            // Fallback: read as String
            String strVal = rs.getString(colIndex);
            if (strVal != null && !rs.wasNull()) {
                return fromRawString(strVal, typeName, locator);
            }
            // NULL — still create a preview with "<Empty>"
            return emptyTextPreview(determineLobType(typeName, "CLOB"), locator);
        }

        // --- BLOB (binary large objects) ---
        if (jdbcType == Types.BLOB) {
            Blob blob = rs.getBlob(colIndex);
            if (blob != null && !rs.wasNull()) {
                return fromBlob(blob, typeName, locator);
            }
            return emptyBinaryPreview(determineLobType(typeName, "BLOB"), locator);
        }

        // --- Binary types (BINARY, VARBINARY, LONGVARBINARY) ---
        if (jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY || jdbcType == Types.BINARY) {
            // Fixed and variable binary columns are read fully into memory; only the first 30
            // bytes are shown.
            byte[] bytes = rs.getBytes(colIndex);
            if (bytes != null && !rs.wasNull()) {
                return fromBytes(bytes, typeName, locator);
            }
            return emptyBinaryPreview(determineLobType(typeName, "BLOB"), locator);
        }

        // --- XML type ---
        if (jdbcType == Types.SQLXML) {
            SQLXML xml = rs.getSQLXML(colIndex);
            if (xml != null && !rs.wasNull()) {
                return fromSqlXml(xml, locator);
            }
            return emptyTextPreview("XML", locator);
        }

        // --- Runtime detection for LOB types the driver returns
        // as generic Object or as non-standard types ---
        Object obj = rs.getObject(colIndex);
        // A NULL here returns null (not a LOB), whereas the typed branches above return an empty
        // preview.
        if (obj == null || rs.wasNull()) return null;

        if (obj instanceof Clob) return fromClob((Clob) obj, typeName, locator);
        if (obj instanceof Blob) return fromBlob((Blob) obj, typeName, locator);
        if (obj instanceof SQLXML) return fromSqlXml((SQLXML) obj, locator);

        // DB2 proprietary LOB wrapper classes
        if (isDb2LobClass(obj)) {
            try {
                // Re-read via getString as the safest conversion
                String str = rs.getString(colIndex);
                return fromRawString(str, typeName, locator);
            } catch (Exception e) {
                log.warn("[CellPreviewGenerator] Failed to read DB2 LOB wrapper as string for column {}: {}", columnName, e.getMessage());
                return errorPreview(determineLobType(typeName, "LOB"), locator);
            }
        }

        // --- Binary spatial type (byte[] with spatial/binary type name, OTHER or DISTINCT) ---
        if (obj instanceof byte[] && (isSpatialBinaryType(typeName) || jdbcType == Types.OTHER || jdbcType == Types.DISTINCT)) {
            return fromBytes((byte[]) obj, typeName, locator);
        }

        // --- String-based spatial type ---
        if (obj instanceof String && (isSpatialBinaryType(typeName) || jdbcType == Types.OTHER || jdbcType == Types.DISTINCT)) {
            return fromRawString((String) obj, typeName, locator);
        }

        // Not a LOB type
        return null;
    }

    // ========================================================================
    //  Individual builders
    // ========================================================================

    /**
     * Creates a preview for binary/spatial byte data.
     *
     * @param bytes    the byte data to preview
     * @param typeName the SQL type name (used to detect spatial types like ST_POINT)
     * @param locator  used for lazy content fetch
     * @return a CellPreview with hex-encoded content
     */
    public static CellPreview fromBytes(byte[] bytes, String typeName, LobLocator locator) {
        if (bytes == null || bytes.length == 0) {
            return emptyBinaryPreview(determineLobType(typeName, "BLOB"), locator);
        }
        // Caps the label at 30 bytes, which is 60 hex characters plus an ellipsis.
        int previewBytes = Math.min(Db2ServiceConstants.PREVIEW_BLOB_MAX_BYTES, bytes.length);
        String hexLabel = bytesToHex(bytes, 0, previewBytes);
        boolean trunc = bytes.length > previewBytes;
        String label = trunc ? hexLabel + "\u2026" : hexLabel;
        return CellPreview.builder()
                .lobType(determineLobType(typeName, "BLOB"))
                .previewLabel(label)
                .truncated(trunc || bytes.length > previewBytes)
                .totalSize(bytes.length)
                .encoding("hex")
                .locator(locator)
                .build();
    }

    /**
     * Eagerly reads the first ~30 characters from a CLOB for a text preview.
     */
    private static CellPreview fromClob(Clob clob, String typeName, LobLocator locator) throws Exception {
        try {
            long totalChars = -1;
            // A failed length() leaves -1, which hides the size in toMap; truncation then relies
            // only on the extra char read.
            try { totalChars = clob.length(); } catch (Exception e) {}

            int cap = Db2ServiceConstants.PREVIEW_LABEL_MAX_CHARS;
            try (Reader r = clob.getCharacterStream()) {
                if (r == null) {
                    return emptyTextPreview(determineLobType(typeName, "CLOB"), locator);
                }
                // One char more than the cap is read, so running past the cap shows truncation
                // without needing the length.
                char[] buf = new char[cap + 1];
                int n = readFully(r, buf, cap + 1);

                // Example: with cap 30, reading 31 chars or a length of 500 sets trunc and shows
                // 30 chars plus an ellipsis.
                boolean trunc = n > cap || (totalChars > 0 && totalChars > cap);
                String label = trunc
                        ? new String(buf, 0, Math.min(n, cap)) + "\u2026"
                        : new String(buf, 0, n);

                return CellPreview.builder()
                        .lobType(determineLobType(typeName, "CLOB"))
                        .previewLabel(label.isEmpty() ? emptyLabel("CLOB") : label)
                        .truncated(trunc)
                        .totalSize(totalChars)
                        .encoding("text")
                        .locator(locator)
                        .build();
            }
        } finally {
            // The Clob is freed on every path, including the early empty return, so it cannot be
            // read again after this.
            try { clob.free(); } catch (Exception ignored) {}
        }
    }

    /**
     * Eagerly reads the first ~30 bytes from a BLOB and converts to hex for a binary preview.
     */
    private static CellPreview fromBlob(Blob blob, String typeName, LobLocator locator) throws Exception {
        // If the original typeName indicates a spatial type, preserve it
        boolean isSpatial = isSpatialBinaryType(typeName);
        // A spatial type name keeps its own unqualified name, such as ST_POINT, instead of being
        // mapped through determineLobType.
        String lobType = isSpatial ? cleanTypeName(typeName) : determineLobType(typeName, "BLOB");
        try {
            long totalBytes = -1;
            try { totalBytes = blob.length(); } catch (Exception e) {}

            int maxBytes = Db2ServiceConstants.PREVIEW_BLOB_MAX_BYTES;
            try (InputStream is = blob.getBinaryStream()) {
                if (is == null) {
                    return emptyBinaryPreview(lobType, locator);
                }
                byte[] buf = new byte[maxBytes + 1];
                int n = readFully(is, buf, maxBytes + 1);
                // A zero-length stream is treated as empty, even though the Blob itself is
                // non-null.
                if (n == 0) {
                    return emptyBinaryPreview(lobType, locator);
                }

                boolean trunc = n > maxBytes || (totalBytes > 0 && totalBytes > maxBytes);
                String hexLabel = bytesToHex(buf, 0, Math.min(n, maxBytes));
                String label = trunc ? hexLabel + "\u2026" : hexLabel;

                return CellPreview.builder()
                        .lobType(lobType)
                        .previewLabel(label)
                        .truncated(trunc)
                        .totalSize(totalBytes)
                        .encoding("hex")
                        .locator(locator)
                        .build();
            }
        } finally {
            // The Blob is freed on every exit path.
            try { blob.free(); } catch (Exception ignored) {}
        }
    }

    /**
     * Eagerly reads the first ~30 characters from a SQLXML for a text preview.
     */
    private static CellPreview fromSqlXml(SQLXML xml, LobLocator locator) throws Exception {
        try {
            int cap = Db2ServiceConstants.PREVIEW_LABEL_MAX_CHARS;
            try (Reader r = xml.getCharacterStream()) {
                if (r == null) {
                    return emptyTextPreview("XML", locator);
                }
                char[] buf = new char[cap + 1];
                int n = readFully(r, buf, cap + 1);

                // XML has no length call, so truncation is known only from the extra char and
                // totalSize stays -1.
                boolean trunc = n > cap;
                String label = trunc
                        ? new String(buf, 0, cap) + "\u2026"
                        : new String(buf, 0, n);

                return CellPreview.builder()
                        .lobType("XML")
                        .previewLabel(label.isEmpty() ? emptyLabel("XML") : label)
                        .truncated(trunc)
                        .encoding("text")
                        .locator(locator)
                        .build();
            }
        } finally {
            try { xml.free(); } catch (Exception ignored) {}
        }
    }

    /**
     * Creates a preview from a raw String value. Used when the driver returns LOB data as String,
     * or when the original type was spatial and the content came as plain text.
     */
    private static CellPreview fromRawString(String value, String typeName, LobLocator locator) {
        // An empty string gets the same preview as NULL.
        if (value == null || value.isEmpty()) {
            return emptyTextPreview(determineLobType(typeName, "LOB"), locator);
        }
        int cap = Db2ServiceConstants.PREVIEW_LABEL_MAX_CHARS;
        boolean trunc = value.length() > cap;
        String label = trunc ? value.substring(0, cap) + "\u2026" : value;
        return CellPreview.builder()
                .lobType(determineLobType(typeName, "LOB"))
                .previewLabel(label)
                .truncated(trunc)
                .encoding("text")
                .locator(locator)
                .build();
    }

    /**
     * Returns a CellPreview for a textual LOB column with no content (NULL or empty).
     */
    private static CellPreview emptyTextPreview(String lobType, LobLocator locator) {
        return CellPreview.builder()
                .lobType(lobType)
                .previewLabel(emptyLabel(lobType))
                .truncated(false)
                .totalSize(0)
                .encoding("text")
                .locator(locator)
                .build();
    }

    /**
     * Returns a CellPreview for a BLOB/binary column with no content (NULL or empty).
     */
    private static CellPreview emptyBinaryPreview(String lobType, LobLocator locator) {
        return CellPreview.builder()
                .lobType(lobType)
                .previewLabel(emptyLabel(lobType))
                .truncated(false)
                .totalSize(0)
                .encoding("hex")
                .locator(locator)
                .build();
    }

    /**
     * Returns an error preview when LOB reading fails.
     */
    private static CellPreview errorPreview(String lobType, LobLocator locator) {
        return CellPreview.builder()
                .lobType(lobType)
                .previewLabel("[read error]")
                .truncated(false)
                .encoding("text")
                .locator(locator)
                .build();
    }

    // ========================================================================
    //  Spatial / LOB type detection helpers
    // ========================================================================

    /**
     * Determines the LOB type name for display in the preview UI.
     * Checks the DB2 type name against known patterns, then falls back to the defaultLobType.
     *
     * @param typeName       the DB2 type name from ResultSetMetaData
     * @param defaultLobType the fallback type to use if no match is found
     * @return the LOB type string for display (e.g., "VECTOR", "EMBEDDING", "JSON", "CLOB", "BLOB", or the default)
     */
    public static String determineLobType(String typeName, String defaultLobType) {
        if (typeName == null || typeName.isEmpty()) return defaultLobType;
        String u = typeName.toUpperCase();
        // Order matters: "DBCLOB" must be tested before "CLOB", and the XML/JSON/VECTOR names win
        // over the spatial check.
        if (u.contains("VECTOR")) return "VECTOR";
        if (u.contains("EMBEDDING")) return "EMBEDDING";
        if (u.contains("JSON")) return "JSON";
        if (u.contains("XML")) return "XML";
        if (u.contains("DBCLOB")) return "DBCLOB";
        if (u.contains("CLOB")) return "CLOB";
        if (u.contains("BLOB")) return "BLOB";
        if (isSpatialBinaryType(typeName)) return cleanTypeName(typeName);
        return defaultLobType;
    }

    /**
     * Returns true if the DB2 type name indicates a spatial/geometry or binary type.
     */
    public static boolean isSpatialBinaryType(String typeName) {
        if (typeName == null) return false;
        // Quoted schema prefixes and quotes are removed first, so "S"."ST_POINT" compares as
        // ST_POINT.
        String u = typeName.replaceAll("\"[^\"]*\"\\.", "").replaceAll("\"", "").trim().toUpperCase();
        return u.contains("ST_CURVE")
                || u.contains("ST_GEOMETRY")
                || u.contains("ST_LINESTRING")
                || u.contains("ST_MULTILINESTRING")
                || u.contains("ST_MULTIPOINT")
                || u.contains("ST_MULTIPOLYGON")
                || u.contains("ST_POINT")
                || u.contains("ST_POLYGON")
                || u.contains("ST_SURFACE")
                || u.contains("ST_MULTISURFACE")
                || u.contains("ST_MULTICURVE")
                || u.contains("ST_GEOMCOLLECTION")
                || u.equals("BINARY")
                || u.equals("VARBINARY")
                || u.contains("BINARY LARGE OBJECT")
                || u.contains("CHAR () FOR BIT DATA")
                || u.contains("VARCHAR () FOR BIT DATA")
                || u.contains("LONG VARCHAR FOR BIT DATA")
                || u.contains("FOR BIT DATA");
    }

    /**
     * Checks whether a JDBC type code represents an LOB or large-object column type
     * that should be rendered as a preview link.
     *
     * @param jdbcType the JDBC type code from {@link java.sql.Types}
     * @param value    the actual column value (used for runtime type checks)
     * @param typeName the DB2 type name (used for spatial type detection)
     * @return true if the column value should be treated as a large object
     */
    public static boolean isPreviewableType(int jdbcType, Object value, String typeName) {
        // For OTHER and DISTINCT the type name alone decides, and the runtime value checks below
        // are skipped.
        switch (jdbcType) {
            case Types.CLOB:
            case -16: // LONGNVARCHAR
            case -1:  // LONGVARCHAR
            case Types.SQLXML:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BINARY:
                return true;
            case Types.OTHER:
            case Types.DISTINCT:
                return isSpatialBinaryType(typeName);
            default:
                break;
        }
        // Runtime value checks
        if (value instanceof Clob || value instanceof Blob || value instanceof SQLXML) return true;
        if (value != null && isDb2LobClass(value)) return true;
        if (value instanceof byte[] && isSpatialBinaryType(typeName)) return true;
        if (value instanceof String && isSpatialBinaryType(typeName)) return true;
        return false;
    }

    /**
     * Converts a byte array region to an uppercase hex string using a lookup table.
     */
    public static String bytesToHex(byte[] src, int off, int len) {
        // The caller must make sure off+len lies within src; each byte becomes two uppercase hex
        // digits, e.g. 0x0A gives "0A".
        if (src == null || len == 0) return "";
        char[] out = new char[len * 2];
        for (int i = 0; i < len; i++) {
            int v = src[off + i] & 0xFF;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }

    /**
     * Extracts a simple type name from a DB2 qualified type name.
     * Strips schema prefixes and quotes: {@code "SCHEMA"."ST_POINT"} → {@code ST_POINT}
     *
     * @param typeName the qualified DB2 type name
     * @return the unqualified type name, or "BLOB" if typeName is null
     */
    public static String cleanTypeName(String typeName) {
        if (typeName == null) return "BLOB";
        String s = typeName.replaceAll("\"[^\"]*\"\\.", "").replaceAll("\"", "").trim();
        // An unquoted qualified name keeps only its last segment, e.g. DB2GSE.ST_POINT becomes
        // ST_POINT.
        if (s.contains(".")) s = s.substring(s.lastIndexOf('.') + 1);
        return s.trim();
    }

    // ========================================================================
    //  Low-level helpers
    // ========================================================================

    /**
     * Reads from a Reader until the buffer is full or EOF.
     */
    private static int readFully(Reader r, char[] buf, int maxChars) throws Exception {
        int total = 0;
        int n;
        // read may return fewer chars than asked for, so the loop goes on until maxChars is
        // reached or EOF.
        while (total < maxChars && (n = r.read(buf, total, maxChars - total)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * Reads from an InputStream until the buffer is full or EOF.
     */
    private static int readFully(InputStream is, byte[] buf, int maxBytes) throws Exception {
        int total = 0;
        int n;
        while (total < maxBytes && (n = is.read(buf, total, maxBytes - total)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * Detects DB2-specific LOB wrapper classes (e.g., {@code com.ibm.db2.jcc.am.cs})
     * by checking the class name for known DB2 LOB patterns.
     * The DB2 JDBC driver may return proprietary classes that don't implement
     * Clob/Blob but represent LOB data.
     */
    private static boolean isDb2LobClass(Object obj) {
        if (obj == null) return false;
        String cn = obj.getClass().getName().toLowerCase();
        // Lowercased class-name matching; the name must contain "db2" plus one of the LOB markers.
        return cn.contains("db2") && (cn.contains("lob") || cn.contains("xml") || cn.contains(".am.cs") || cn.contains(".am.cp"));
    }

    /**
     * Returns the display label for an empty/NULL LOB column.
     *
     * @param lobType the LOB type name (e.g., "CLOB", "BLOB")
     * @return a formatted empty label string
     */
    private static String emptyLabel(String lobType) {
        return "<Empty " + lobType + ">";
    }

    private CellPreviewGenerator() {}
}
