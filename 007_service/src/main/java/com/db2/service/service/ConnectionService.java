/*
 * Manages database access by connection id. connect validates the request, opens a Hikari pool and
 * stores it with a default schema, and every query, streaming, held-connection and export call
 * looks that pool up by id. A first SELECT page goes through QueryCacheService; later pages and
 * other statements run over plain JDBC, and changing statements clear all caches. Streaming
 * sessions keep a pooled connection and a scrollable cursor open between calls, keyed by execution
 * id, so chunks and LOB cells can be read later. disconnect closes a connection's sessions and
 * held connections before its pool, and a timer closes idle sessions.
 */
package com.db2.service.service;

import com.db2.service.constants.Db2ServiceConstants;
import com.db2.service.export.DatabaseExportService;
import com.db2.service.export.ExportConfiguration;
import com.db2.service.export.FileExportService;
import com.db2.service.model.QueryResult;
import com.db2.service.model.StreamingChunkResponse;
import com.db2.service.model.StreamingStartResponse;
import com.db2.service.preview.CellPreview;
import com.db2.service.preview.CellPreviewGenerator;
import com.db2.service.preview.LobLocator;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;
import com.zaxxer.hikari.pool.HikariPool;

import jakarta.annotation.PreDestroy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * Core of the service: one Hikari pool per named connection, paged and cached queries, streaming
 * sessions over a scrollable cursor with LOB fetch, held connections, and exports.
 * <p>
 * Connection URLs are built from the request as {@code <prefix><host>:<port>/<database>}, where the
 * prefix is the setting {@code db2service.jdbc.url-prefix} ({@code jdbc:db2://} by default).
 */
@Service
public class ConnectionService {

    private static final Logger log = LoggerFactory.getLogger(ConnectionService.class);

    /**
     * Allows letters, digits, dot, underscore, colon, square brackets and hyphen. Hostnames, IPv4
     * and bracketed IPv6 addresses pass, while characters such as '/', ';' or '?' cannot enter the
     * URL.
     */
    private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9._:\\[\\]-]+");
    /**
     * Like the host rule but without colon or brackets, and adding '$', '#' and '@'.
     */
    private static final Pattern DATABASE_PATTERN = Pattern.compile("[A-Za-z0-9_$#@.-]+");
    private static final int DEFAULT_CHUNK_SIZE = 100;

    @Value("${db2service.jdbc.url-prefix:jdbc:db2://}")
    private String urlPrefix;

    private final QueryCacheService queryCacheService;
    private final QueryCategorizationService categorizationService;
    private final CacheService cacheService;
    private final FileExportService fileExportService = new FileExportService();
    private final DatabaseExportService databaseExportService = new DatabaseExportService();

    /**
     * All three maps are concurrent because request threads and the scheduled cleanup read and
     * remove entries at the same time.
     */
    private final Map<String, Pool> pools = new ConcurrentHashMap<>();
    private final Map<String, StreamingSession> sessions = new ConcurrentHashMap<>();
    private final Map<String, HeldConnection> heldConnections = new ConcurrentHashMap<>();

    /**
     * schema is passed to the query cache with each first-page lookup.
     */
    private record Pool(HikariDataSource dataSource, String schema) { }

    /**
     * connectionId names the pool the connection came from, so disconnect can close it.
     */
    private record HeldConnection(String connectionId, Connection connection) { }

    /**
     * An open SELECT: its own pooled connection and scrollable cursor, read chunk by chunk.
     */
    private static final class StreamingSession {
        final String executionId;
        final String connectionId;
        final Connection connection;
        /**
         * volatile because cancelQuery reads it without holding the session's lock, while a query
         * may still be running.
         */
        volatile Statement statement;
        ResultSet resultSet;
        ResultSetMetaData metaData;
        /**
         * The number of rows handed out so far. This is also the 1-based JDBC row number of the
         * last row read, and 0 before any row.
         */
        int position;
        /**
         * volatile because the cleanup timer reads it without locking the session.
         */
        volatile long lastAccess = System.currentTimeMillis();

        StreamingSession(String executionId, String connectionId, Connection connection) {
            this.executionId = executionId;
            this.connectionId = connectionId;
            this.connection = connection;
        }

        /**
         * Closes the result set, then the statement, then the connection. Each failure is ignored
         * so the later closes still run, and closing the connection returns it to the pool.
         */
        void close() {
            try { if (resultSet != null) resultSet.close(); } catch (SQLException ignored) { }
            try { if (statement != null) statement.close(); } catch (SQLException ignored) { }
            try { connection.close(); } catch (SQLException ignored) { }
        }
    }

    public ConnectionService(QueryCacheService queryCacheService,
                             QueryCategorizationService categorizationService,
                             CacheService cacheService) {
        this.queryCacheService = queryCacheService;
        this.categorizationService = categorizationService;
        this.cacheService = cacheService;
    }

    // ==================== Connections ====================

    public void connect(String connectionId, String host, int port, String database,
                        String username, String password, boolean sslEnabled, String sslCertType,
                        String trustStorePath, String trustStorePass,
                        String keyStorePath, String keyStorePass,
                        Map<String, String> customProperties) throws SQLException {
        // The id is the map key and part of the pool name, so a blank id is rejected before any
        // validation.
        if (connectionId == null || connectionId.isBlank()) {
            throw new IllegalArgumentException("Connection id is required");
        }
        // Runs first, so an invalid host, port, name or SSL setting fails before a pool is
        // created.
        Properties props = buildProperties(host, port, database, username, password, sslEnabled,
                sslCertType, trustStorePath, trustStorePass, keyStorePath, keyStorePass, customProperties);

        HikariConfig config = new HikariConfig();
        config.setPoolName("db2-" + connectionId);
        config.setJdbcUrl(buildUrl(host, port, database));
        config.setUsername(username);
        config.setPassword(password);
        config.setDataSourceProperties(props);
        config.setConnectionTimeout(Db2ServiceConstants.HIKARI_CONNECTION_TIMEOUT);
        config.setIdleTimeout(Db2ServiceConstants.HIKARI_IDLE_TIMEOUT);
        config.setMaxLifetime(Db2ServiceConstants.HIKARI_MAX_LIFETIME);
        config.setKeepaliveTime(Db2ServiceConstants.HIKARI_KEEPALIVE_TIME);
        config.setValidationTimeout(Db2ServiceConstants.HIKARI_VALIDATION_TIMEOUT);
        config.setLeakDetectionThreshold(Db2ServiceConstants.HIKARI_LEAK_DETECTION_THRESHOLD);

        HikariDataSource dataSource;
        try {
            // The constructor opens the pool at once. Unwrapping PoolInitializationException gives
            // the caller the driver's own SQLException, with its SQL state, instead of a Hikari
            // runtime exception.
            dataSource = new HikariDataSource(config);
        } catch (HikariPool.PoolInitializationException e) {
            if (e.getCause() instanceof SQLException sqlException) {
                throw sqlException;
            }
            throw new SQLException(e.getMessage(), e);
        }
        // For example, with no currentSchema property and username "dbuser", the schema is
        // "DBUSER".
        String schema = customProperties != null && customProperties.get("currentSchema") != null
                ? customProperties.get("currentSchema") : username.toUpperCase(Locale.ROOT);
        // A connect with an id already in use replaces that connection.
        disconnect(connectionId);
        // The new pool is opened before disconnect runs. A failed connect therefore leaves any
        // existing connection with this id in place.
        pools.put(connectionId, new Pool(dataSource, schema));
        log.info("Connection {} opened to {}:{}/{}", connectionId, host, port, database);
    }

    public void testConnection(String host, int port, String database, String username, String password,
                               boolean sslEnabled, String sslCertType, String trustStorePath,
                               String trustStorePass, String keyStorePath, String keyStorePass,
                               Map<String, String> customProperties) throws SQLException {
        Properties props = buildProperties(host, port, database, username, password, sslEnabled,
                sslCertType, trustStorePath, trustStorePass, keyStorePath, keyStorePass, customProperties);
        // Set after buildProperties, so they override any user or password entry in the custom
        // properties. No pool is created and the connection closes on return.
        props.setProperty("user", username);
        props.setProperty("password", password);
        try (Connection conn = DriverManager.getConnection(buildUrl(host, port, database), props)) {
            // isValid takes whole seconds. The millisecond constant is divided by 1000, so a value
            // of 5000 gives 5.
            if (!conn.isValid((int) (Db2ServiceConstants.QUERY_METADATA_TIMEOUT / 1000))) {
                throw new SQLException("Connection validation failed");
            }
        }
    }

    public void disconnect(String connectionId) throws SQLException {
        // A null or unknown id returns silently, which lets connect call this for a fresh id.
        Pool pool = connectionId == null ? null : pools.remove(connectionId);
        if (pool == null) {
            return;
        }
        // Sessions and held connections are closed before the pool so their connections go back
        // first. The ConcurrentHashMap views allow closeStreamingQuery to remove entries during
        // this iteration.
        sessions.values().stream().filter(s -> s.connectionId.equals(connectionId))
                .forEach(s -> closeStreamingQuery(s.executionId));
        // removeIf closes and drops each held connection of this pool in one pass.
        heldConnections.entrySet().removeIf(e -> {
            if (!e.getValue().connectionId().equals(connectionId)) {
                return false;
            }
            try { e.getValue().connection().close(); } catch (SQLException ignored) { }
            return true;
        });
        pool.dataSource().close();
        cacheService.invalidateAll();
        log.info("Connection {} closed", connectionId);
    }

    public int getConnectionCount() {
        return pools.size();
    }

    public Map<String, Object> getPoolStatistics(String connectionId) {
        Map<String, Object> stats = new LinkedHashMap<>();
        // An unknown or null id produces an error entry in the map rather than an exception.
        Pool pool = connectionId == null ? null : pools.get(connectionId);
        if (pool == null) {
            stats.put("error", "Connection not found: " + connectionId);
            return stats;
        }
        HikariPoolMXBean mx = pool.dataSource().getHikariPoolMXBean();
        stats.put("connectionId", connectionId);
        stats.put("activeConnections", mx.getActiveConnections());
        stats.put("idleConnections", mx.getIdleConnections());
        stats.put("totalConnections", mx.getTotalConnections());
        stats.put("threadsAwaitingConnection", mx.getThreadsAwaitingConnection());
        stats.put("maximumPoolSize", pool.dataSource().getMaximumPoolSize());
        // These two counts come from the service's own maps, not from Hikari.
        stats.put("streamingSessions", sessions.values().stream().filter(s -> s.connectionId.equals(connectionId)).count());
        stats.put("heldConnections", heldConnections.values().stream().filter(h -> h.connectionId().equals(connectionId)).count());
        return stats;
    }

    // ==================== Queries ====================

    /**
     * Returns one page of a SELECT. A first page of at most MAX_CACHEABLE_ROWS rows goes through the
     * query cache; other pages are read directly.
     */
    public List<Map<String, Object>> executeQuery(String connectionId, String sql, Integer pageSize, Integer offset)
            throws Exception {
        Pool pool = requirePool(connectionId);
        // A null or non-positive page size means MAX_CACHEABLE_ROWS; otherwise it is capped at
        // MAX_PAGE_SIZE. A null or negative offset means 0.
        int size = pageSize == null || pageSize <= 0
                ? Db2ServiceConstants.MAX_CACHEABLE_ROWS : Math.min(pageSize, Db2ServiceConstants.MAX_PAGE_SIZE);
        int skip = offset == null || offset < 0 ? 0 : offset;
        try (Connection conn = pool.dataSource().getConnection()) {
            // Only an offset of 0 with a size within MAX_CACHEABLE_ROWS uses the cache.
            if (skip == 0 && size <= Db2ServiceConstants.MAX_CACHEABLE_ROWS) {
                List<Map<String, Object>> rows = queryCacheService
                        .executeWithCache(connectionId, pool.schema(), sql, conn, true).getRows();
                // For example, with a size of 10 and 50 cached rows, the first 10 are copied into
                // a new list. When no trimming is needed, the rows list from executeWithCache is
                // returned as is.
                return rows.size() > size ? new ArrayList<>(rows.subList(0, size)) : rows;
            }
            try (Statement stmt = conn.createStatement()) {
                // The driver stops after the last row needed. Rows before the offset are still
                // read and dropped, so an offset of 200 and a size of 50 read 250 rows and keep
                // indexes 200 to 249.
                stmt.setMaxRows(skip + size);
                // The timeout constant is in milliseconds and setQueryTimeout takes seconds.
                stmt.setQueryTimeout((int) (Db2ServiceConstants.QUERY_LARGE_TIMEOUT / 1000));
                try (ResultSet rs = stmt.executeQuery(stripSemicolon(sql))) {
                    ResultSetMetaData md = rs.getMetaData();
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (int index = 0; rs.next(); index++) {
                        if (index >= skip) {
                            // The index counts from the first row of the result, not of the page,
                            // so a LOB locator's row index is its result position.
                            rows.add(readRow(rs, md, "", index));
                        }
                    }
                    return rows;
                }
            }
        }
    }

    public QueryResult executeNonSelectQuery(String connectionId, String sql) throws Exception {
        Pool pool = requirePool(connectionId);
        try (Connection conn = pool.dataSource().getConnection()) {
            // Any result set is capped at MAX_PAGE_SIZE rows. Invalidation runs only when execute
            // returns normally.
            QueryResult result = execute(conn, sql, Db2ServiceConstants.MAX_PAGE_SIZE);
            invalidateIfChanging(sql);
            return result;
        }
    }

    // ==================== Streaming ====================

    public StreamingStartResponse startStreamingQuery(String executionId, String connectionId, String sql, int chunkSize)
            throws Exception {
        Pool pool = requirePool(connectionId);
        // A session already using this execution id is closed first, which returns its connection
        // to the pool.
        closeStreamingQuery(executionId);
        StreamingSession session = new StreamingSession(executionId, connectionId, pool.dataSource().getConnection());
        // Registered before the query runs, so cancelQuery can reach a statement still executing.
        sessions.put(executionId, session);
        try {
            // A fetch or LOB call on this id waits on this lock until the first chunk is read.
            synchronized (session) {
                // A scroll-insensitive cursor is required: readChunk steps back with previous()
                // and fetchLobContent jumps with absolute().
                Statement stmt = session.connection.createStatement(
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                session.statement = stmt;
                stmt.setFetchSize(chunkSize(chunkSize));
                session.resultSet = stmt.executeQuery(stripSemicolon(sql));
                session.metaData = session.resultSet.getMetaData();

                StreamingStartResponse response = new StreamingStartResponse();
                List<String> columns = new ArrayList<>();
                List<String> columnTypes = new ArrayList<>();
                for (int i = 1; i <= session.metaData.getColumnCount(); i++) {
                    columns.add(session.metaData.getColumnLabel(i));
                    columnTypes.add(session.metaData.getColumnTypeName(i));
                }
                response.setColumns(columns);
                response.setColumnTypes(columnTypes);
                readChunk(session, chunkSize(chunkSize), response);
                // This counts only the rows of the first chunk, not the whole result.
                response.setRowCount(response.getRows().size());
                return response;
            }
        } catch (Exception e) {
            // Any failure removes and closes the session, releasing its connection, and then
            // rethrows.
            closeStreamingQuery(executionId);
            throw e;
        }
    }

    public StreamingChunkResponse fetchNextChunk(String executionId, int chunkSize) throws Exception {
        // An unknown or expired id throws IllegalStateException. Otherwise reading goes on from
        // the cursor's current row.
        StreamingSession session = requireSession(executionId);
        synchronized (session) {
            StreamingChunkResponse response = new StreamingChunkResponse();
            readChunk(session, chunkSize(chunkSize), response);
            return response;
        }
    }

    public void closeStreamingQuery(String executionId) {
        // A second close finds nothing in the map and does nothing.
        StreamingSession session = executionId == null ? null : sessions.remove(executionId);
        if (session != null) {
            session.close();
            log.info("Streaming session {} closed at row {}", executionId, session.position);
        }
    }

    /**
     * Returns the full content of one LOB cell of a streaming session, addressed as its previews'
     * locators give it: the 0-based row index and the column name.
     */
    public Map<String, Object> fetchLobContent(String executionId, int rowIndex, String columnName) throws Exception {
        StreamingSession session = requireSession(executionId);
        synchronized (session) {
            // Only rows already handed out can be fetched: after a chunk of 100, rows 0 to 99.
            if (rowIndex < 0 || rowIndex >= session.position) {
                throw new IllegalArgumentException("Row " + rowIndex + " has not been read in session " + executionId);
            }
            ResultSet rs = session.resultSet;
            // findColumn throws SQLException for a name that is not in the result.
            int col = rs.findColumn(columnName);
            int type = session.metaData.getColumnType(col);
            // Content is cut to this many bytes or characters, while size reports the full length.
            // For example, with a limit of 1000, a 1500-byte BLOB returns 1000 bytes in base64,
            // size 1500 and truncated true.
            int max = Db2ServiceConstants.MAX_CLOB_CHARS_LARGE;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("executionId", executionId);
            result.put("rowIndex", rowIndex);
            result.put("columnName", columnName);
            // JDBC rows are 1-based, so row index 0 is absolute row 1.
            rs.absolute(rowIndex + 1);
            try {
                // The four binary types are sent as base64, and every other type is read as text.
                if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
                    byte[] bytes = rs.getBytes(col);
                    int length = bytes == null ? 0 : bytes.length;
                    result.put("lobType", CellPreviewGenerator.determineLobType(session.metaData.getColumnTypeName(col), "BLOB"));
                    result.put("encoding", "base64");
                    result.put("content", bytes == null ? null
                            : Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, Math.min(length, max))));
                    result.put("size", length);
                    result.put("truncated", length > max);
                } else {
                    String text = rs.getString(col);
                    int length = text == null ? 0 : text.length();
                    result.put("lobType", CellPreviewGenerator.determineLobType(session.metaData.getColumnTypeName(col), "CLOB"));
                    result.put("encoding", "text");
                    result.put("content", text == null ? null : text.substring(0, Math.min(length, max)));
                    result.put("size", length);
                    result.put("truncated", length > max);
                }
            } finally {
                // Back to the last row read, so the next chunk goes on where it stopped.
                rs.absolute(session.position);
                // A LOB fetch counts as use, so it keeps the session from expiring.
                session.lastAccess = System.currentTimeMillis();
            }
            return result;
        }
    }

    public Map<String, Object> cancelQuery(String executionId, String connectionId) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("executionId", executionId);
        StreamingSession session = executionId == null ? null : sessions.get(executionId);
        // A session on another connection gets the same reply as a missing one. A null
        // connectionId never matches.
        if (session == null || !session.connectionId.equals(connectionId)) {
            result.put("success", false);
            result.put("message", "No query found for this execution");
            return result;
        }
        try {
            // Read outside the session lock, so a statement still executing under that lock can be
            // cancelled.
            Statement stmt = session.statement;
            if (stmt != null) {
                stmt.cancel();
            }
        } catch (SQLException e) {
            log.warn("Cancel of {} failed: {}", executionId, e.getMessage());
        }
        // The session is closed even when cancel fails.
        closeStreamingQuery(executionId);
        result.put("success", true);
        result.put("message", "Query cancelled");
        return result;
    }

    /**
     * Closes streaming sessions left unused for longer than STREAMING_SESSION_EXPIRY.
     */
    @Scheduled(fixedRate = Db2ServiceConstants.STREAMING_CLEANUP_INTERVAL)
    public void cleanupExpiredSessions() {
        cleanupExpiredSessions(System.currentTimeMillis());
    }

    /**
     * The scheduled method passes the current time. A session closes when now minus lastAccess
     * exceeds STREAMING_SESSION_EXPIRY, not when it is exactly equal.
     */
    int cleanupExpiredSessions(long now) {
        int closed = 0;
        for (StreamingSession session : sessions.values()) {
            if (now - session.lastAccess > Db2ServiceConstants.STREAMING_SESSION_EXPIRY) {
                closeStreamingQuery(session.executionId);
                closed++;
            }
        }
        if (closed > 0) {
            log.info("Closed {} expired streaming sessions", closed);
        }
        return closed;
    }

    // ==================== Held connections ====================

    public String acquireHeldConnection(String connectionId) throws SQLException {
        Pool pool = requirePool(connectionId);
        // The id is connectionId plus ":held:" plus a random UUID, so disconnect can match it to
        // its pool.
        String heldConnectionId = connectionId + ":held:" + UUID.randomUUID();
        // The connection stays out of the pool until it is released, the pool is disconnected or
        // the service shuts down.
        heldConnections.put(heldConnectionId, new HeldConnection(connectionId, pool.dataSource().getConnection()));
        return heldConnectionId;
    }

    public Map<String, Object> executeQueryFull(String heldConnectionId, String sql) throws Exception {
        HeldConnection held = heldConnections.get(heldConnectionId);
        if (held == null) {
            throw new SQLException("Held connection not found: " + heldConnectionId);
        }
        long start = System.currentTimeMillis();
        QueryResult queryResult;
        // Calls using the same held id run one after another on one connection, so session state
        // carries from one call to the next. A maxRows of 0 reads every row.
        synchronized (held) {
            queryResult = execute(held.connection(), sql, 0);
        }
        invalidateIfChanging(sql);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("columns", queryResult.getColumns());
        result.put("rows", queryResult.getRows());
        result.put("rowCount", queryResult.getRowCount());
        result.put("message", queryResult.getMessage());
        // The time spans waiting for the lock, running the statement and any cache invalidation.
        result.put("executionTimeMs", System.currentTimeMillis() - start);
        return result;
    }

    public void releaseHeldConnection(String heldConnectionId) throws SQLException {
        // The entry is removed before closing, so a failed close still forgets the id, and an
        // unknown id throws.
        HeldConnection held = heldConnections.remove(heldConnectionId);
        if (held == null) {
            throw new SQLException("Held connection not found: " + heldConnectionId);
        }
        held.connection().close();
    }

    // ==================== Exports ====================

    public Map<String, Object> streamingExportToCSV(String connectionId, String schema, String tableName, String outputPath)
            throws Exception {
        // The export settings come from the table's column metadata, read from a prepared but
        // unexecuted SELECT.
        HikariDataSource ds = requirePool(connectionId).dataSource();
        return fileExportService.exportToCSV(ds, schema, tableName, outputPath,
                exportConfiguration(ds, schema, tableName), null).toMap();
    }

    public Map<String, Object> streamingExportToJSON(String connectionId, String schema, String tableName, String outputPath)
            throws Exception {
        HikariDataSource ds = requirePool(connectionId).dataSource();
        return fileExportService.exportToJSON(ds, schema, tableName, outputPath,
                exportConfiguration(ds, schema, tableName), null).toMap();
    }

    public Map<String, Object> streamingDatabaseExport(String sourceConnectionId, String sourceSchema, String sourceTable,
                                                       String targetConnectionId, String targetSchema, String targetTable,
                                                       Integer chunkSize) throws Exception {
        HikariDataSource source = requirePool(sourceConnectionId).dataSource();
        HikariDataSource target = requirePool(targetConnectionId).dataSource();
        ExportConfiguration config = exportConfiguration(source, sourceSchema, sourceTable);
        // A positive chunk size sets both the read fetch size and the write batch size. Otherwise
        // the values derived from the table stay.
        if (chunkSize != null && chunkSize > 0) {
            config.setFetchSize(chunkSize);
            config.setBatchSize(chunkSize);
        }
        Map<String, Object> result = databaseExportService.exportTable(source, sourceSchema, sourceTable,
                target, targetSchema, targetTable, config, null).toMap();
        // The target table has changed, so all caches are cleared after the copy.
        cacheService.invalidateAll();
        return result;
    }

    @PreDestroy
    public void shutdown() {
        // The keys are copied because closeStreamingQuery removes entries from the map.
        new ArrayList<>(sessions.keySet()).forEach(this::closeStreamingQuery);
        heldConnections.values().forEach(h -> { try { h.connection().close(); } catch (SQLException ignored) { } });
        heldConnections.clear();
        // Pools close last, after the sessions and held connections have given their connections
        // back.
        pools.values().forEach(p -> p.dataSource().close());
        pools.clear();
        databaseExportService.shutdown();
    }

    // ==================== Helpers ====================

    private Pool requirePool(String connectionId) throws SQLException {
        Pool pool = connectionId == null ? null : pools.get(connectionId);
        if (pool == null) {
            // A SQLException here reaches callers like any other database error.
            throw new SQLException("Connection not found: " + connectionId);
        }
        return pool;
    }

    private StreamingSession requireSession(String executionId) {
        StreamingSession session = executionId == null ? null : sessions.get(executionId);
        if (session == null) {
            // Unlike a missing pool, a missing session is reported as IllegalStateException.
            throw new IllegalStateException("Streaming session not found or expired: " + executionId);
        }
        return session;
    }

    private String buildUrl(String host, int port, String database) {
        return urlPrefix + host + ":" + port + "/" + database;
    }

    /**
     * Checks the request and returns the driver properties: the Db2 SSL settings and the custom
     * properties. The messages are the ones the controller maps to client errors.
     */
    private Properties buildProperties(String host, int port, String database, String username, String password,
                                       boolean sslEnabled, String sslCertType, String trustStorePath,
                                       String trustStorePass, String keyStorePath, String keyStorePass,
                                       Map<String, String> customProperties) {
        // The checks run in order, so the first failing field decides the message.
        if (host == null || host.isBlank()) throw new IllegalArgumentException("Host is required");
        if (!HOST_PATTERN.matcher(host).matches()) throw new IllegalArgumentException("Invalid characters in host");
        if (port < Db2ServiceConstants.MIN_PORT || port > Db2ServiceConstants.MAX_PORT) {
            throw new IllegalArgumentException("Port must be between 1 and 65535");
        }
        if (database == null || database.isBlank()) throw new IllegalArgumentException("Database name is required");
        if (!DATABASE_PATTERN.matcher(database).matches()) throw new IllegalArgumentException("Invalid characters in database name");
        if (username == null || username.isBlank()) throw new IllegalArgumentException("Username is required");
        // The password only has to be non-empty, so one made of spaces passes.
        if (password == null || password.isEmpty()) throw new IllegalArgumentException("Password is required");

        Properties props = new Properties();
        if (sslEnabled) {
            // Called before any SSL property is set, so an invalid type or path leaves no partial
            // setup.
            String storeType = sslStoreType(sslCertType, trustStorePath);
            props.setProperty("sslConnection", "true");
            props.setProperty("sslTrustStoreLocation", trustStorePath);
            props.setProperty("sslTrustStoreType", storeType);
            if (trustStorePass != null) props.setProperty("sslTrustStorePassword", trustStorePass);
            // The keystore is optional. When present it shares the truststore's type, and a null
            // password is simply left unset.
            if (keyStorePath != null && !keyStorePath.isBlank()) {
                props.setProperty("sslKeyStoreLocation", keyStorePath);
                props.setProperty("sslKeyStoreType", storeType);
                if (keyStorePass != null) props.setProperty("sslKeyStorePassword", keyStorePass);
            }
        }
        if (customProperties != null) {
            // Added last, so a custom entry replaces an SSL property of the same key.
            props.putAll(customProperties);
        }
        return props;
    }

    /**
     * Checks the certificate type against the truststore file's extension and returns the
     * keystore type the driver is given (KDB files are IBM CMS key databases).
     */
    private String sslStoreType(String certType, String trustStorePath) {
        if (certType == null || certType.isBlank()) {
            throw new IllegalArgumentException("SSL certificate type is required when SSL is enabled");
        }
        String type = certType.trim().toUpperCase(Locale.ROOT);
        if (type.equals("NONE")) throw new IllegalArgumentException("Cannot enable SSL with certificate type 'None'");
        // Maps each supported type to the file extensions it allows.
        List<String> extensions = switch (type) {
            case "JKS" -> List.of(".jks");
            case "PKCS12" -> List.of(".p12", ".pfx");
            case "KDB" -> List.of(".kdb");
            default -> throw new IllegalArgumentException("Unsupported certificate type: " + certType);
        };
        if (trustStorePath == null || trustStorePath.isBlank()) {
            throw new IllegalArgumentException("SSL truststore path is required when SSL is enabled");
        }
        String path = trustStorePath.toLowerCase(Locale.ROOT);
        // The file name is taken after the last '/' or '\'. For example, C:\certs\trust.P12
        // lowercases to trust.p12, which matches PKCS12.
        String fileName = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        if (!fileName.contains(".")) throw new IllegalArgumentException("Certificate file must have a valid extension");
        if (extensions.stream().noneMatch(path::endsWith)) {
            throw new IllegalArgumentException("Certificate type mismatch: " + type + " needs a " + extensions + " file");
        }
        // The KDB type is passed to the driver as CMSKS; JKS and PKCS12 pass through unchanged.
        return type.equals("KDB") ? "CMSKS" : type;
    }

    private ExportConfiguration exportConfiguration(HikariDataSource ds, String schema, String table) throws SQLException {
        // Quoting keeps the case and special characters of both names. getMetaData on the prepared
        // statement describes the columns without running the query.
        String sql = "SELECT * FROM " + quoteIdentifier(schema) + "." + quoteIdentifier(table);
        try (Connection conn = ds.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            return databaseExportService.determineConfiguration(databaseExportService.analyzeTableStructure(ps.getMetaData()));
        }
    }

    private void invalidateIfChanging(String sql) {
        if (categorizationService.triggersInvalidation(sql)) {
            cacheService.invalidateAll();
        }
    }

    /**
     * Runs any statement; rows of a result set it returns are read, up to maxRows (0: all).
     */
    private QueryResult execute(Connection conn, String sql, int maxRows) throws Exception {
        QueryResult result = new QueryResult();
        try (Statement stmt = conn.createStatement()) {
            // In JDBC a maxRows of 0 means no limit.
            stmt.setMaxRows(maxRows);
            stmt.setQueryTimeout((int) (Db2ServiceConstants.QUERY_DEFAULT_TIMEOUT / 1000));
            // execute returns true when the first result is a result set, and only that first
            // result is read.
            if (stmt.execute(stripSemicolon(sql))) {
                try (ResultSet rs = stmt.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    List<String> columns = new ArrayList<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        columns.add(md.getColumnLabel(i));
                    }
                    List<Map<String, Object>> rows = new ArrayList<>();
                    while (rs.next()) {
                        rows.add(readRow(rs, md, "", rows.size()));
                    }
                    result.setColumns(columns);
                    result.setRows(rows);
                    result.setRowCount(rows.size());
                    result.setMessage(rows.size() + " row(s) returned");
                }
            } else {
                // getUpdateCount returns -1 when there is no count, which is reported here as 0.
                int count = Math.max(stmt.getUpdateCount(), 0);
                result.setColumns(List.of());
                result.setRows(List.of());
                result.setRowCount(count);
                result.setMessage(count + " row(s) affected");
            }
        }
        return result;
    }

    private void readChunk(StreamingSession session, int chunkSize, StreamingChunkResponse response) throws Exception {
        ResultSet rs = session.resultSet;
        List<Map<String, Object>> rows = new ArrayList<>();
        // The size is tested before next(), so the cursor never moves past the last row of a full
        // chunk.
        while (rows.size() < chunkSize && rs.next()) {
            rows.add(readRow(rs, session.metaData, session.executionId, session.position));
            session.position++;
        }
        // The probe runs only when the chunk is full, and previous() steps back over the probed
        // row. With a chunk of 100, 250 rows give chunks of 100, 100 and 50, and hasMore is false
        // only on the last; exactly 200 rows end with a full chunk and hasMore false.
        boolean hasMore = rows.size() == chunkSize && rs.next();
        if (hasMore) {
            rs.previous();
        }
        session.lastAccess = System.currentTimeMillis();
        response.setRows(rows);
        response.setHasMore(hasMore);
        response.setCurrentPosition(session.position);
    }

    /**
     * Reads the current row. Keys ignore case, as Db2's unquoted names do; LOB cells become
     * previews whose locator points back at this row.
     */
    private Map<String, Object> readRow(ResultSet rs, ResultSetMetaData md, String executionId, int rowIndex)
            throws Exception {
        // Keeps column order and allows lookup in any case. Labels equal except for case share one
        // key, so the later column's value replaces the earlier one.
        Map<String, Object> row = new LinkedCaseInsensitiveMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String name = md.getColumnLabel(i);
            int type = md.getColumnType(i);
            String typeName = md.getColumnTypeName(i);
            Object value = null;
            // The first check uses type information only, so a LOB is previewed without calling
            // getObject. The second passes the value, so a non-null value of another type can
            // still become a preview.
            boolean lob = CellPreviewGenerator.isPreviewableType(type, null, typeName);
            if (!lob) {
                value = rs.getObject(i);
                lob = value != null && CellPreviewGenerator.isPreviewableType(type, value, typeName);
            }
            if (lob) {
                CellPreview preview = CellPreviewGenerator.generate(rs, md, i, name, new LobLocator(executionId, rowIndex, name));
                // When no preview is produced, the value stays as read, which is null when
                // getObject was skipped.
                value = preview != null ? preview.toMap() : value;
            } else if (value != null && (type == Types.BIGINT || type == Types.DOUBLE || type == Types.FLOAT
                    || type == Types.NUMERIC || type == Types.REAL || type == Types.DECIMAL)) {
                // Same text forms as the cached first page gives.
                value = queryCacheService.formatToScientificNotation(rs.getString(i), type);
            } else if (value instanceof java.util.Date || value instanceof java.time.temporal.Temporal) {
                value = queryCacheService.cleanTimestampString(rs.getString(i), type);
            } else if (value != null && !(value instanceof Number || value instanceof Boolean || value instanceof String)) {
                // Any other driver object is sent as its string form.
                value = rs.getString(i);
            }
            row.put(name, value);
        }
        return row;
    }

    private int chunkSize(int requested) {
        // For example, 0 or -5 gives 100, and 5000 gives the lesser of 5000 and MAX_PAGE_SIZE.
        return requested <= 0 ? DEFAULT_CHUNK_SIZE : Math.min(requested, Db2ServiceConstants.MAX_PAGE_SIZE);
    }

    private static String stripSemicolon(String sql) {
        String trimmed = sql.trim();
        // Only one trailing semicolon is removed after trimming, so "SELECT 1;;" becomes "SELECT
        // 1;".
        return trimmed.endsWith(";") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    private static String quoteIdentifier(String identifier) {
        // Inner double quotes are doubled, so a"b becomes "a""b", and a null name becomes "null".
        return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
    }
}
