/*
 * Reads a CLOB column into a ClobContent that holds the text either as a String or in a temporary
 * file, and binds such content into a statement parameter. extractContent chooses the storage
 * through the parent's shouldUseMemory. bindContent walks a fixed sequence of setters until one is
 * accepted. releaseContent deletes the file and frees the driver's Clob. Content should be bound
 * before it is released, since binding may read the file or pass on the kept Clob.
 */
package com.db2.service.lob;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC CLOB (Character Large Object) content handler
 *
 * <p>Handles character large objects using JDBC 4.x APIs:
 * <ul>
 *   <li>Small CLOBs (< 10M characters) are loaded into memory as Strings</li>
 *   <li>Large CLOBs are streamed to temporary files</li>
 *   <li>Supports both Clob and Character Stream APIs</li>
 *   <li>Automatic resource cleanup</li>
 * </ul>
 *
 * @see java.sql.Clob
 * @see java.io.Reader
 */
public class JDBCContentCLOB extends JDBCContentValueHandler {

    private static final Logger log = LoggerFactory.getLogger(JDBCContentCLOB.class);

    /**
     * Represents CLOB content - either in-memory or file-based
     */
    public static class ClobContent {
        /**
         * Each constructor sets only one of inMemoryContent and tempFile; a non-null String marks
         * the in-memory form.
         */
        private String inMemoryContent;
        private File tempFile;
        /**
         * Length in characters: Clob.length() on the normal path, or the String length of the
         * fetched text on the fallback path.
         */
        private long size;
        /**
         * Kept for the setClob option in bindContent and freed by cleanup.
         */
        private Clob originalClob;

        public ClobContent(String content, long size) {
            this.inMemoryContent = content;
            this.size = size;
        }

        public ClobContent(File tempFile, long size) {
            this.tempFile = tempFile;
            this.size = size;
        }

        public boolean isInMemory() {
            return inMemoryContent != null;
        }

        public String getInMemoryContent() {
            return inMemoryContent;
        }

        public File getTempFile() {
            return tempFile;
        }

        public long getSize() {
            return size;
        }

        public void setOriginalClob(Clob clob) {
            this.originalClob = clob;
        }

        public Clob getOriginalClob() {
            return originalClob;
        }

        /**
         * Returns a new Reader from the start of the text on every call. FileReader uses the
         * platform default charset, the same one FileWriter used to write the temp file, so the
         * text reads back as it was written.
         */
        public Reader getReader() throws IOException {
            if (isInMemory()) {
                return new StringReader(inMemoryContent);
            } else {
                return new FileReader(tempFile);
            }
        }

        /**
         * The file is deleted first, then the Clob is freed; an SQLException from free is logged
         * and not passed on.
         */
        public void cleanup() {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (originalClob != null) {
                try {
                    originalClob.free();
                } catch (SQLException e) {
                    log.warn("Error freeing CLOB: {} - SQLCODE={}, SQLSTATE={}",
                        e.getMessage(), e.getErrorCode(), e.getSQLState());
                }
            }
        }
    }

    @Override
    public Object extractContent(ResultSet rs, int columnIndex)
            throws SQLException, IOException {

        Clob clob = rs.getClob(columnIndex);
        // SQL NULL, shown by a null Clob or by wasNull, yields null content.
        if (clob == null || rs.wasNull()) {
            return null;
        }

        try {
            long size = clob.length();

            // getSubString is 1-based, so starting at 1 with length size takes the whole text.
            if (shouldUseMemory(size)) {
                // Load entire CLOB into memory
                String content = clob.getSubString(1, (int) size);
                ClobContent clobContent = new ClobContent(content, size);
                clobContent.setOriginalClob(clob);
                return clobContent;
            } else {
                // Stream large CLOB to a temporary file
                File tempFile = createTempFile("clob_");

                try (Reader reader = clob.getCharacterStream();
                     FileWriter writer = new FileWriter(tempFile);
                     BufferedWriter bufferedWriter =
                         new BufferedWriter(writer, STREAM_BUFFER_SIZE)) {

                    // A chunked copy of STREAM_BUFFER_SIZE characters keeps heap use fixed
                    // whatever the CLOB's length.
                    char[] buffer = new char[STREAM_BUFFER_SIZE];
                    int charsRead;
                    while ((charsRead = reader.read(buffer)) != -1) {
                        bufferedWriter.write(buffer, 0, charsRead);
                    }

                    bufferedWriter.flush();
                } catch (SQLException | IOException e) {
                    // The incomplete file is deleted before the exception is rethrown.
                    tempFile.delete();
                    throw e;
                }

                ClobContent clobContent = new ClobContent(tempFile, size);
                clobContent.setOriginalClob(clob);
                return clobContent;
            }
        } catch (SQLException e) {
            // Fall back to getSubString(1, Integer.MAX_VALUE) to read entire CLOB
            log.warn("CLOB length() not supported, falling back to getString(): {} - SQLCODE={}, SQLSTATE={}",
                e.getMessage(), e.getErrorCode(), e.getSQLState());
            // Reached for an SQLException from any step in the try, not only from length(). The
            // text is then fetched in one call, and its String length becomes the stored size. An
            // IOException from the file copy is never caught here.
            try {
                String content = clob.getSubString(1, Integer.MAX_VALUE);
                ClobContent clobContent = new ClobContent(content, content.length());
                clobContent.setOriginalClob(clob);
                return clobContent;
            } catch (SQLException e2) {
                log.error("Failed to extract CLOB content: {} - SQLCODE={}, SQLSTATE={}",
                    e2.getMessage(), e2.getErrorCode(), e2.getSQLState());
                throw e2;
            }
        }
    }

    @Override
    public void bindContent(PreparedStatement stmt, int paramIndex, Object content)
            throws SQLException, IOException {

        if (content == null) {
            // Null content binds an SQL NULL of type CLOB.
            stmt.setNull(paramIndex, Types.CLOB);
            return;
        }

        ClobContent clobContent = (ClobContent) content;

        // 優先順位順に実装を試行：setCharacterStream → setNCharacterStream → setClob → setString
        // 1. setCharacterStream(Reader, long)
        try {
            // Any exception from this attempt, including the rethrown SQLException, is absorbed by
            // the outer catch and logged at debug, so the next option is tried.
            Reader reader = clobContent.getReader();
            try {
                stmt.setCharacterStream(paramIndex, reader, clobContent.getSize());
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setCharacterStream(Reader, long) not supported, trying alternative");
                // The rejected Reader is closed so no file handle lingers before the next
                // getReader call.
                reader.close();
            } catch (SQLException e) {
                reader.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setCharacterStream: {}", e.getMessage());
        }

        // 2. setCharacterStream(Reader, int) - サイズがintの場合
        try {
            Reader reader = clobContent.getReader();
            try {
                stmt.setCharacterStream(paramIndex, reader, (int) clobContent.getSize());
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setCharacterStream(Reader, int) not supported, trying alternative");
                reader.close();
            } catch (SQLException e) {
                reader.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setCharacterStream with int: {}", e.getMessage());
        }

        // 3. setNCharacterStream(Reader, long) - Unicode対応
        try {
            Reader reader = clobContent.getReader();
            try {
                stmt.setNCharacterStream(paramIndex, reader, clobContent.getSize());
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setNCharacterStream not supported, trying alternative");
                reader.close();
            } catch (SQLException e) {
                reader.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setNCharacterStream: {}", e.getMessage());
        }

        // 4. setClob(Clob) - オリジナルのClobを使う場合
        try {
            // Only SQLFeatureNotSupportedException is handled, so other SQLExceptions from setClob
            // leave bindContent. Without a kept Clob, execution falls through to setString.
            if (clobContent.getOriginalClob() != null) {
                stmt.setClob(paramIndex, clobContent.getOriginalClob());
                return;
            }
        } catch (SQLFeatureNotSupportedException e) {
            log.debug("setClob not supported, trying alternative");
        }

        // 5. setString(String) - インメモリまたは読み込み
        if (clobContent.isInMemory()) {
            stmt.setString(paramIndex, clobContent.getInMemoryContent());
        }
        else {
            // For large/streamed content, read into string first
            StringBuilder sb = new StringBuilder();
            // File-backed text is read back completely into a StringBuilder, so this last option
            // holds the whole CLOB in memory.
            try (Reader reader = clobContent.getReader();
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                char[] buffer = new char[STREAM_BUFFER_SIZE];
                int charsRead;
                while ((charsRead = bufferedReader.read(buffer)) != -1) {
                    sb.append(buffer, 0, charsRead);
                }
            }
            stmt.setString(paramIndex, sb.toString());
        }

    }

    @Override
    public long getContentSize(Object content) throws SQLException {
        if (content == null) {
            // extractContent returns null for SQL NULL, and that is reported as size 0 here.
            return 0;
        }
        return ((ClobContent) content).getSize();
    }

    @Override
    public void releaseContent(Object content) {
        // Null is accepted so the result of any extractContent call can be passed in.
        if (content != null) {
            ((ClobContent) content).cleanup();
        }
    }
}
