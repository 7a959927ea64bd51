/*
 * Reads a BLOB column into a BlobContent that holds the bytes either in memory or in a temporary
 * file, and binds such content back into a statement parameter. extractContent chooses the storage
 * through the parent's shouldUseMemory. bindContent tries a fixed sequence of setter calls until
 * one is accepted. releaseContent deletes the temporary file and frees the driver's Blob. A
 * BlobContent is meant to go through extract, then bind, then release, because binding may read
 * the file or reuse the kept Blob.
 */
package com.db2.service.lob;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC BLOB (Binary Large Object) content handler
 *
 * <p>Handles binary large objects using JDBC 4.x APIs:
 * <ul>
 *   <li>Small BLOBs (< 10MB) are loaded into memory as byte arrays</li>
 *   <li>Large BLOBs are streamed to temporary files</li>
 *   <li>Supports both Blob and Binary Stream APIs</li>
 *   <li>Automatic resource cleanup</li>
 * </ul>
 *
 * @see java.sql.Blob
 * @see java.io.InputStream
 */
public class JDBCContentBLOB extends JDBCContentValueHandler {

    private static final Logger log = LoggerFactory.getLogger(JDBCContentBLOB.class);

    /**
     * Represents BLOB content - either in-memory or file-based
     */
    public static class BlobContent {
        /**
         * Each constructor sets only one of inMemoryContent and tempFile; isInMemory tells the two
         * apart by whether the array is non-null.
         */
        private byte[] inMemoryContent;
        private File tempFile;
        /**
         * Length in bytes as passed by the caller: Blob.length() on the normal path, or the real
         * array length on the fallback path.
         */
        private long size;
        /**
         * Kept so bindContent can hand the driver's Blob to setBlob, and so cleanup can free it.
         */
        private Blob originalBlob;

        public BlobContent(byte[] content, long size) {
            this.inMemoryContent = content;
            this.size = size;
        }

        public BlobContent(File tempFile, long size) {
            this.tempFile = tempFile;
            this.size = size;
        }

        public boolean isInMemory() {
            return inMemoryContent != null;
        }

        public byte[] getInMemoryContent() {
            return inMemoryContent;
        }

        public File getTempFile() {
            return tempFile;
        }

        public long getSize() {
            return size;
        }

        public void setOriginalBlob(Blob blob) {
            this.originalBlob = blob;
        }

        public Blob getOriginalBlob() {
            return originalBlob;
        }

        /**
         * Each call opens a new stream starting at the first byte, which lets bindContent retry
         * with a fresh stream after a failed attempt; the caller owns the stream and must close
         * it.
         */
        public InputStream getInputStream() throws IOException {
            if (isInMemory()) {
                return new ByteArrayInputStream(inMemoryContent);
            } else {
                return new FileInputStream(tempFile);
            }
        }

        /**
         * Deletes the temp file first, then frees the Blob; a failing free is only logged, so
         * cleanup does not pass SQLException on.
         */
        public void cleanup() {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (originalBlob != null) {
                try {
                    originalBlob.free();
                } catch (SQLException e) {
                    log.warn("Error freeing BLOB: {} - SQLCODE={}, SQLSTATE={}",
                        e.getMessage(), e.getErrorCode(), e.getSQLState());
                }
            }
        }
    }

    @Override
    public Object extractContent(ResultSet rs, int columnIndex)
            throws SQLException, IOException {

        Blob blob = rs.getBlob(columnIndex);
        // SQL NULL, shown either by a null Blob or by wasNull, extracts as null.
        if (blob == null || rs.wasNull()) {
            return null;
        }

        try {
            long size = blob.length();

            // JDBC positions start at 1, so getBytes(1, size) below returns the whole value from
            // its first byte.
            if (shouldUseMemory(size)) {
                // Load entire BLOB into memory
                byte[] content = blob.getBytes(1, (int) size);
                BlobContent blobContent = new BlobContent(content, size);
                blobContent.setOriginalBlob(blob);
                return blobContent;
            } else {
                // Stream large BLOB to a temporary file
                File tempFile = createTempFile("blob_");

                try (InputStream inputStream = blob.getBinaryStream();
                     FileOutputStream outputStream = new FileOutputStream(tempFile);
                     BufferedOutputStream bufferedOutputStream =
                         new BufferedOutputStream(outputStream, STREAM_BUFFER_SIZE)) {

                    // Copies in chunks of STREAM_BUFFER_SIZE, so memory use stays bounded whatever
                    // the BLOB's length.
                    byte[] buffer = new byte[STREAM_BUFFER_SIZE];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, bytesRead);
                    }

                    bufferedOutputStream.flush();
                } catch (IOException | SQLException e) {
                    // The partly written temp file is removed before rethrowing, so a failed copy
                    // leaves no file behind.
                    tempFile.delete();
                    throw e;
                }

                BlobContent blobContent = new BlobContent(tempFile, size);
                blobContent.setOriginalBlob(blob);
                return blobContent;
            }
        } catch (SQLException e) {
            // Fall back to getBytes(1, Integer.MAX_VALUE) to read entire BLOB
            log.warn("BLOB length() not supported, falling back to getBytes(): {} - SQLCODE={}, SQLSTATE={}",
                e.getMessage(), e.getErrorCode(), e.getSQLState());
            // Any SQLException from the try arrives here, whether it came from length(), getBytes
            // or the streamed copy, and the whole value is then read in one call. Asking for
            // Integer.MAX_VALUE bytes reads up to the end, and the stored size becomes the number
            // of bytes actually returned.
            try {
                byte[] content = blob.getBytes(1, Integer.MAX_VALUE);
                BlobContent blobContent = new BlobContent(content, content.length);
                blobContent.setOriginalBlob(blob);
                return blobContent;
            } catch (SQLException e2) {
                log.error("Failed to extract BLOB content: {} - SQLCODE={}, SQLSTATE={}",
                    e2.getMessage(), e2.getErrorCode(), e2.getSQLState());
                // If the fallback fails too, its exception is rethrown and no content is returned;
                // an IOException from the streaming path is never caught here and propagates
                // unchanged.
                throw e2;
            }
        }
    }

    @Override
    public void bindContent(PreparedStatement stmt, int paramIndex, Object content)
            throws SQLException, IOException {

        if (content == null) {
            // Null content binds an SQL NULL typed as BLOB.
            stmt.setNull(paramIndex, Types.BLOB);
            return;
        }

        BlobContent blobContent = (BlobContent) content;

        // 優先順位順に実装を試行：setBinaryStream → setBlob → setBytes
        // 1. setBinaryStream(InputStream, long)
        try {
            // The outer catch takes any exception, including the SQLException rethrown a few lines
            // down, logs it at debug and moves on to the next option, so a failing stream setter
            // never ends the chain.
            InputStream inputStream = blobContent.getInputStream();
            try {
                stmt.setBinaryStream(paramIndex, inputStream, blobContent.getSize());
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setBinaryStream(InputStream, long) not supported, trying alternative");
                // Closing the rejected stream releases the temp file handle before the next
                // attempt opens another.
                inputStream.close();
            } catch (SQLException e) {
                inputStream.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setBinaryStream: {}", e.getMessage());
        }

        // 2. setBinaryStream(InputStream, int) - サイズがintの場合
        try {
            InputStream inputStream = blobContent.getInputStream();
            try {
                stmt.setBinaryStream(paramIndex, inputStream, (int) blobContent.getSize());
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setBinaryStream(InputStream, int) not supported, trying alternative");
                inputStream.close();
            } catch (SQLException e) {
                inputStream.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setBinaryStream with int: {}", e.getMessage());
        }

        // 3. setBinaryStream(InputStream) - length not specified
        try {
            InputStream inputStream = blobContent.getInputStream();
            try {
                // Lets the driver read until the stream ends, for drivers that lack the
                // length-taking forms.
                stmt.setBinaryStream(paramIndex, inputStream);
                return;
            } catch (SQLFeatureNotSupportedException e) {
                log.debug("setBinaryStream(InputStream) not supported, trying alternative");
                inputStream.close();
            } catch (SQLException e) {
                inputStream.close();
                throw e;
            }
        } catch (Exception e) {
            log.debug("Failed to use setBinaryStream without length: {}", e.getMessage());
        }

        // 4. setBlob(Blob) - オリジナルのBlobを使う場合
        try {
            // Only SQLFeatureNotSupportedException is caught here, so any other SQLException from
            // setBlob leaves bindContent. When no Blob was kept, execution drops through to
            // setBytes.
            if (blobContent.getOriginalBlob() != null) {
                stmt.setBlob(paramIndex, blobContent.getOriginalBlob());
                return;
            }
        } catch (SQLFeatureNotSupportedException e) {
            log.debug("setBlob not supported, trying alternative");
        }

        // 5. setBytes(byte[]) - インメモリまたは読み込み
        if (blobContent.isInMemory()) {
            stmt.setBytes(paramIndex, blobContent.getInMemoryContent());
        }
        else {
            // For large/streamed content, read into byte array first
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // File-backed content is read completely into a byte array, so this last option holds
            // the whole value in memory.
            try (InputStream inputStream = blobContent.getInputStream();
                 BufferedInputStream bufferedInputStream =
                     new BufferedInputStream(inputStream)) {
                byte[] buffer = new byte[STREAM_BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
            }
            stmt.setBytes(paramIndex, baos.toByteArray());
        }

    }

    @Override
    public long getContentSize(Object content) throws SQLException {
        if (content == null) {
            // Null content, which is how extractContent reports SQL NULL, counts as size 0.
            return 0;
        }
        return ((BlobContent) content).getSize();
    }

    @Override
    public void releaseContent(Object content) {
        // Null is accepted so callers can release whatever extractContent returned, NULL columns
        // included.
        if (content != null) {
            ((BlobContent) content).cleanup();
        }
    }
}
