package com.db2.service.constants;

/**
 * Centralized constants for the Db2 Service application.
 * <p>
 * Constants are organized by functional area.
 */
public final class Db2ServiceConstants {

    // Prevent instantiation
    private Db2ServiceConstants() {
    }

    // ========================================================================
    // HIKARI CONNECTION POOL
    // ========================================================================

    /** Connection timeout in milliseconds (30 seconds) */
    public static final long HIKARI_CONNECTION_TIMEOUT = 30000L;

    /** Idle timeout in milliseconds (5 minutes) */
    public static final long HIKARI_IDLE_TIMEOUT = 300000L;

    /** Maximum connection lifetime in milliseconds (5 minutes) */
    public static final long HIKARI_MAX_LIFETIME = 300000L;

    /** Keepalive interval in milliseconds (2 minutes) */
    public static final long HIKARI_KEEPALIVE_TIME = 120000L;

    /** Validation timeout in milliseconds (5 seconds) */
    public static final long HIKARI_VALIDATION_TIMEOUT = 5000L;

    /** Leak detection threshold in milliseconds (5 minutes) */
    public static final long HIKARI_LEAK_DETECTION_THRESHOLD = 300000L;

    // ========================================================================
    // CACHE CONFIGURATION
    // ========================================================================

    /** Query cache TTL in milliseconds (5 minutes) */
    public static final long CACHE_QUERY_TTL = 5 * 60 * 1000L;

    /** Schema cache TTL in milliseconds (5 minutes) */
    public static final long CACHE_SCHEMA_TTL = 5 * 60 * 1000L;

    /** Query cache maximum entries */
    public static final int CACHE_QUERY_MAX_SIZE = 10000;

    /** Schema cache maximum entries */
    public static final int CACHE_SCHEMA_MAX_SIZE = 1000;

    /** General purpose cache maximum entries */
    public static final int CACHE_GENERAL_MAX_SIZE = 1000;

    // ========================================================================
    // STREAMING
    // ========================================================================

    /** Streaming session expiry in milliseconds (30 minutes) */
    public static final long STREAMING_SESSION_EXPIRY = 1800000L;

    /** Streaming cleanup interval in milliseconds (1 minute) */
    public static final long STREAMING_CLEANUP_INTERVAL = 60000L;

    // ========================================================================
    // QUERY TIMEOUTS (milliseconds)
    // ========================================================================

    public static final long QUERY_DEFAULT_TIMEOUT = 30000L;

    /**
     * These values are in milliseconds, so 1000L is one second and 60000L is one minute.
     */
    public static final long QUERY_SMALL_TIMEOUT = 1000L;

    public static final long QUERY_QUICK_TIMEOUT = 2000L;

    public static final long QUERY_MEDIUM_TIMEOUT = 5000L;

    public static final long QUERY_STANDARD_TIMEOUT = 10000L;

    public static final long QUERY_LARGE_TIMEOUT = 60000L;

    /**
     * Metadata lookups get the same two-second limit as QUERY_QUICK_TIMEOUT.
     */
    public static final long QUERY_METADATA_TIMEOUT = 2000L;

    // ========================================================================
    // JSON-RPC SERVER
    // ========================================================================

    public static final int JSONRPC_DEFAULT_PORT = 9001;

    /**
     * With the default port 9001 and a range of 10, the candidate ports would be 9001 through 9010
     * or 9011, depending on whether the range is inclusive.
     */
    public static final int JSONRPC_PORT_SCAN_RANGE = 10;

    /**
     * This is the pending-connection queue length for the server socket.
     */
    public static final int JSONRPC_SOCKET_BACKLOG = 50;

    // ========================================================================
    // DATA LIMITS
    // ========================================================================

    public static final int MAX_CLOB_CHARS = 4096;

    /**
     * Small, default and large limits are 1000, 4096 and 1048576 characters, where 1048576 is 1024
     * × 1024.
     */
    public static final int MAX_CLOB_CHARS_SMALL = 1000;

    public static final int MAX_CLOB_CHARS_LARGE = 1048576;

    /**
     * The XML limit is in characters, not bytes.
     */
    public static final int MAX_XML_CHARS = 32000;

    public static final int MAX_PAGE_SIZE = 10000;

    /**
     * MAX_CACHEABLE_ROWS is smaller than MAX_PAGE_SIZE, so a full page of 10000 rows exceeds it
     * tenfold.
     */
    public static final int MAX_CACHEABLE_ROWS = 1000;

    /**
     * The buffer size is in characters per read.
     */
    public static final int CLOB_BUFFER_SIZE = 1024;

    public static final int PREVIEW_LABEL_MAX_CHARS = 30;

    /**
     * The label limit counts characters, while the BLOB limit counts bytes.
     */
    public static final int PREVIEW_BLOB_MAX_BYTES = 30;

    // ========================================================================
    // PREPARED STATEMENT CACHE
    // ========================================================================

    public static final int PREPARED_STMT_CACHE_SIZE = 250;

    /**
     * This limit is in characters of SQL text, alongside a cache of 250 statements.
     */
    public static final int PREPARED_STMT_CACHE_SQL_LIMIT = 2048;

    // ========================================================================
    // PORTS
    // ========================================================================

    public static final int MIN_PORT = 1;

    /**
     * Valid ports run from 1 to 65535, the range of an unsigned 16-bit TCP port excluding 0.
     */
    public static final int MAX_PORT = 65535;

    public static final int DEFAULT_DB2_PORT = 50000;

    // ========================================================================
    // EXPORT
    // ========================================================================

    public static final int EXPORT_PROGRESS_INTERVAL = 100;

    /**
     * The buffer is 8192 bytes, which is 8 KB.
     */
    public static final int EXPORT_STREAM_BUFFER_SIZE = 8192;

    public static final int EXPORT_DEFAULT_FETCH_SIZE = 1000;

    public static final int EXPORT_LOB_FETCH_SIZE = 100;

    /**
     * Fetch sizes shrink as LOBs grow, 1000 to 100 to 10, so fewer rows are held in memory per
     * round trip.
     */
    public static final int EXPORT_LARGE_LOB_FETCH_SIZE = 10;

    public static final int EXPORT_DEFAULT_BATCH_SIZE = 1000;

    public static final int EXPORT_LOB_BATCH_SIZE = 20;

    /**
     * Batch sizes follow the same pattern, 1000 to 20 to 5, for rows carrying large LOBs.
     */
    public static final int EXPORT_LARGE_LOB_BATCH_SIZE = 5;

    /**
     * EXPORT_COMMIT_FREQUENCY equals EXPORT_DEFAULT_BATCH_SIZE, so with default batching one
     * commit covers one full batch.
     */
    public static final int EXPORT_COMMIT_FREQUENCY = 1000;

    /** LOB memory threshold in bytes (10 MB) */
    public static final long EXPORT_LOB_MEMORY_THRESHOLD = 10485760L;

    // ========================================================================
    // ERROR CODES
    // ========================================================================

    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -4499;

    /**
     * Error codes are negative, matching the sign the Db2 driver reports for errors.
     */
    public static final int ERROR_CODE_CONNECTION_FAILURE = -30081;

}
