package com.db2.service.lob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC content handler for XML values.
 * <p>
 * Content is held in memory or in a temp file via {@link XmlContent}. The XML value
 * is read completely while the row is current, since LOB streams may become invalid
 * once the ResultSet advances.
 */
public class JDBCContentXML extends JDBCContentValueHandler {

    private static final Logger log = LoggerFactory.getLogger(JDBCContentXML.class);

    /**
     * Holds an XML value (either in-memory String or temp file).
     * <p>
     * An original {@link SQLXML} may be attached via {@link #setOriginalXml(SQLXML)};
     * it is freed by {@link #cleanup()}.
     */
    public static class XmlContent {
        /**
         * Exactly one of inMemoryContent and tempFile is set, which one depending on the
         * constructor used; isInMemory() tests only inMemoryContent.
         */
        private String inMemoryContent; // non-null when held in memory
        private File tempFile; // non-null when backed by a temp file
        /**
         * Size is the String's char count, not a byte count, for both the in-memory and the
         * temp-file form.
         */
        private long size;

        // Optional: original SQLXML, freed on cleanup
        private SQLXML originalXml;

        public XmlContent(String content, long size) {
            this.inMemoryContent = content;
            this.size = size;
        }

        public XmlContent(File tempFile, long size) {
            this.tempFile = tempFile;
            this.size = size;
        }

        // Getters
        public boolean isInMemory() { return inMemoryContent != null; }
        public String getInMemoryContent() { return inMemoryContent; }
        public File getTempFile() { return tempFile; }
        public long getSize() { return size; }

        /**
         * Stores the original SQLXML object so it can be freed on cleanup.
         */
        public void setOriginalXml(SQLXML xml) {
            this.originalXml = xml;
        }

        public SQLXML getOriginalXml() { return originalXml; }

        /**
         * Gets a Reader for the stored content — works for in-memory OR temp-file-backed.
         */
        public Reader getReader() throws IOException, SQLException {
            if (isInMemory()) {
                return new StringReader(inMemoryContent);
            }
            // Uses the platform default charset, the same one FileWriter used when the file was
            // written, so the round trip keeps the content as long as that charset can encode it.
            return new FileReader(tempFile);
        }

        /**
         * Cleans up all resources associated with this content: deletes the temp file
         * and frees the original SQLXML object, if any.
         */
        public void cleanup() {
            // Delete temp file
            if (tempFile != null && tempFile.exists()) {
                // The return value of delete() is ignored, so a file that cannot be deleted is
                // left behind silently.
                tempFile.delete();
            }
            // Free the original SQLXML
            if (originalXml != null) {
                // A failure to free is logged and swallowed, so cleanup() never throws and the
                // temp file is already handled by the time this runs.
                try {
                    originalXml.free();
                } catch (SQLException e) {
                    log.warn("Error freeing SQLXML: {} - SQLCODE={}, SQLSTATE={}",
                        e.getMessage(), e.getErrorCode(), e.getSQLState());
                }
            }
        }
    }

    @Override
    public Object extractContent(ResultSet rs, int columnIndex) throws SQLException, IOException {
        String xmlString = null;

        // Read the XML value immediately while the row is current.
        try {
            // getString comes first; only when it yields null or throws is the slower getObject
            // path tried.
            xmlString = rs.getString(columnIndex);
        } catch (SQLException e) {
            // getString may fail for some JDBC drivers on XML columns — fall through
        }

        if (xmlString == null) {
            // getString returned null — read raw object and extract content while it's open
            try {
                Object rawValue = rs.getObject(columnIndex);
                // wasNull() reflects the last getter called, here getObject, so it confirms that
                // the SQL value was NULL and not just empty.
                if (rawValue != null && !rs.wasNull()) {
                    if (rawValue instanceof String) {
                        xmlString = (String) rawValue;
                    } else if (rawValue instanceof SQLXML) {
                        SQLXML sqlxml = (SQLXML) rawValue;
                        // The SQLXML is read fully and freed at once, so the XmlContent never
                        // holds a live reference to it and originalXml stays unset on this path.
                        xmlString = sqlxml.getString();
                        sqlxml.free();
                    } else {
                        xmlString = rawValue.toString();
                    }
                }
            } catch (SQLException e) {
                log.error("Failed to read XML column: {} - SQLCODE={}, SQLSTATE={}",
                    e.getMessage(), e.getErrorCode(), e.getSQLState());
                // Only failures on the getObject path are rethrown; a getString failure alone is
                // swallowed and never surfaces.
                throw new SQLException("Cannot read XML column: " + e.getMessage(), e);
            }
        }

        // An empty XML string is not null, so it still produces an XmlContent of size 0.
        if (xmlString == null || rs.wasNull()) {
            return null;
        }

        // Measured in UTF-16 chars, so a document of 1,000 chars takes 1,000 here whatever its
        // encoded byte length.
        long totalSize = xmlString.length();

        if (shouldUseMemory(totalSize)) {
            return new XmlContent(xmlString, totalSize);
        }

        // Large: copy to temp file (content already fully read into memory)
        File tempFile = createTempFile("xml_");
        // Written with the platform default charset; getReader reads it back with the same
        // charset.
        try (FileWriter writer = new FileWriter(tempFile);
             BufferedWriter bufferedWriter = new BufferedWriter(writer, STREAM_BUFFER_SIZE)) {
            bufferedWriter.write(xmlString);
            bufferedWriter.flush();
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        }

        return new XmlContent(tempFile, totalSize);
    }

    /**
     * Binds content to a PreparedStatement parameter.
     * Works for both in-memory and temp-file-backed XML content.
     */
    @Override
    public void bindContent(PreparedStatement stmt, int paramIndex, Object content) throws SQLException, IOException {
        if (content == null) {
            // XML NULL is bound as VARCHAR NULL, matching the setString used for non-null values.
            stmt.setNull(paramIndex, java.sql.Types.VARCHAR);
            return;
        }

        // Any non-null content must be an XmlContent, otherwise this cast throws
        // ClassCastException.
        XmlContent xmlContent = (XmlContent) content;

        // Both paths produce a String — set as parameter
        String xmlString = xmlContent.isInMemory()
                ? xmlContent.getInMemoryContent()
                : readAll(xmlContent.getReader());
        stmt.setString(paramIndex, xmlString);
    }

    @Override
    public long getContentSize(Object content) throws SQLException {
        // Null content counts as size 0 and is not distinguished from an empty value.
        if (content == null) return 0;
        XmlContent xmlContent = (XmlContent) content;
        return xmlContent.getSize();
    }

    @Override
    public void releaseContent(Object content) {
        if (content != null) {
            ((XmlContent) content).cleanup();
        }
    }

    private String readAll(Reader reader) throws IOException {
        // The reader passed in is closed here, so the caller must not use it afterwards.
        try (Reader r = reader; StringWriter writer = new StringWriter()) {
            char[] buffer = new char[STREAM_BUFFER_SIZE];
            int charsRead;
            while ((charsRead = r.read(buffer)) != -1) {
                writer.write(buffer, 0, charsRead);
            }
            return writer.toString();
        }
    }
}
