package com.db2.service.lob;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract handler for JDBC content (LOB) processing
 *
 * <p>This class defines the interface for handling Large Object (LOB) data
 * such as BLOB (Binary Large Object) and CLOB (Character Large Object).
 * Implementations handle content streaming using JDBC 4.x APIs.
 *
 * @see JDBCContentBLOB
 * @see JDBCContentCLOB
 */
public abstract class JDBCContentValueHandler {

    /**
     * Nothing in this class logs through this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(JDBCContentValueHandler.class);

    /**
     * Default threshold for in-memory vs file-based streaming (10 MB)
     */
    protected static final long MEMORY_THRESHOLD = 10 * 1024 * 1024;

    /**
     * Stream buffer size for reading/writing (8 KB)
     */
    protected static final int STREAM_BUFFER_SIZE = 8192;

    /**
     * Extracts content from a ResultSet column
     *
     * <p>Implementations should use JDBC 4.x methods:
     * <ul>
     *   <li>ResultSet.getBlob() / Blob.getBinaryStream()</li>
     *   <li>ResultSet.getClob() / Clob.getCharacterStream()</li>
     * </ul>
     *
     * @param rs ResultSet to extract from
     * @param columnIndex Column index (1-based)
     * @return Content object (type depends on implementation)
     * @throws SQLException if extraction fails
     * @throws IOException if stream reading fails
     */
    public abstract Object extractContent(ResultSet rs, int columnIndex)
            throws SQLException, IOException;

    /**
     * Binds content to a PreparedStatement parameter
     *
     * <p>Implementations should use JDBC 4.x methods:
     * <ul>
     *   <li>PreparedStatement.setBlob() / setBinaryStream()</li>
     *   <li>PreparedStatement.setClob() / setCharacterStream()</li>
     *   <li>PreparedStatement.setBytes() / setString() (for small content)</li>
     * </ul>
     *
     * @param stmt PreparedStatement to bind to
     * @param paramIndex Parameter index (1-based)
     * @param content Content to bind
     * @throws SQLException if binding fails
     * @throws IOException if stream operations fail
     */
    public abstract void bindContent(PreparedStatement stmt, int paramIndex, Object content)
            throws SQLException, IOException;

    /**
     * Gets the size of content
     *
     * @param content Content object
     * @return Content size
     * @throws SQLException if size retrieval fails
     */
    public abstract long getContentSize(Object content) throws SQLException;

    /**
     * Releases resources associated with content
     *
     * <p>Implementations should delete temporary files, free LOBs, etc.
     *
     * @param content Content to release
     */
    public abstract void releaseContent(Object content);

    /**
     * Determines if content should use in-memory storage
     *
     * @param size Content size
     * @return true if should use memory, false if should stream to file
     */
    protected boolean shouldUseMemory(long size) {
        // The comparison is strict, so content of exactly 10 * 1024 * 1024 = 10,485,760 units goes
        // to a file; it counts bytes for BLOBs and characters for CLOBs.
        return size < MEMORY_THRESHOLD;
    }

    /**
     * Creates a temporary file for large content
     *
     * <p>The temporary file is automatically marked for deletion on JVM exit
     * using deleteOnExit(). This provides a safety net for leaked temp files
     * even if explicit cleanup fails.
     *
     * @param prefix File name prefix
     * @return Temporary file
     * @throws IOException if file creation fails
     */
    protected File createTempFile(String prefix) throws IOException {
        // The file is created empty in the default temporary directory, named from the prefix, a
        // generated part and the ".tmp" suffix.
        File tempFile = File.createTempFile(prefix, ".tmp");
        // This runs only when the JVM terminates normally; releaseContent remains the usual way
        // the file is removed.
        tempFile.deleteOnExit();  // Safety net: delete on JVM exit
        return tempFile;
    }
}
