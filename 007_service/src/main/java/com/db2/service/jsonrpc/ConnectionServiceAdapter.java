/*
 * Exposes connection, query, streaming, export, schema-browsing and held-connection operations as
 * methods that hand each call to the injected ConnectionService and return insertion-ordered maps.
 * Most of these maps carry a "success" flag, and several also carry elapsed milliseconds measured
 * around the delegated call. A failure in the service is thrown as an exception rather than
 * returned as a success=false map, except in the batch method, which catches errors for each
 * query. The adapter's only state of its own is a running count of successful connect calls.
 * Streaming calls share a caller-supplied executionId, and held-connection calls share the handle
 * returned by acquireHeldConnection.
 */
package com.db2.service.jsonrpc;

import com.db2.service.model.QueryResult;
import com.db2.service.model.StreamingChunkResponse;
import com.db2.service.model.StreamingStartResponse;
import com.db2.service.service.ConnectionService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * JSON-RPC adapter for connection service operations.
 * 
 * This adapter provides JSON-RPC methods that wrap the existing ConnectionService.
 */
@Component
public class ConnectionServiceAdapter {
    
    /**
     * The logger is used only by cancelQuery and the held-connection methods; the other operations
     * log nothing here.
     */
    private static final Logger log = LogManager.getLogger(ConnectionServiceAdapter.class);
    
    /**
     * Set by Spring field injection after construction, so every method relies on this adapter
     * being obtained as a container-managed bean.
     */
    @Autowired
    private ConnectionService connectionService;
    
    /**
     * Counts successful connect calls since this bean was created. disconnect never decrements it,
     * so it differs from getActiveConnectionCount. AtomicLong keeps increments from concurrent
     * requests from being lost.
     */
    private final AtomicLong totalConnections = new AtomicLong(0);
    
    /**
     * Establish a database connection.
     */
    public Map<String, Object> connect(
            String connectionId, String host, int port, String database,
            String username, String password, boolean sslEnabled, String sslCertType,
            String trustStorePath, String trustStorePass,
            String keyStorePath, String keyStorePass, Map<String, String> customProperties)
            throws Exception {
        
        // If the service throws, the exception reaches the caller and the counter below is left
        // unchanged.
        connectionService.connect(
            connectionId, host, port, database, username, password,
            sslEnabled, sslCertType, trustStorePath, trustStorePass,
            keyStorePath, keyStorePass, customProperties
        );
        
        // Incremented only after the service returns normally, so failed attempts are not counted.
        totalConnections.incrementAndGet();
        
        // LinkedHashMap keeps insertion order, so "success" is iterated before "connectionId".
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("connectionId", connectionId);
        
        return result;
    }
    
    /**
     * Disconnect from database (JSON-RPC method).
     */
    public Map<String, Object> disconnect(String connectionId) throws Exception {
        // Any failure propagates as an exception. The totalConnections counter is intentionally
        // not touched here.
        connectionService.disconnect(connectionId);
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("connectionId", connectionId);
        
        return result;
    }
    
    /**
     * Test database connection (JSON-RPC method).
     */
    public Map<String, Object> testConnection(
            String host, int port, String database, String username, String password,
            boolean sslEnabled, String sslCertType, String trustStorePath,
            String trustStorePass, String keyStorePath, String keyStorePass,
            Map<String, String> customProperties) throws Exception {
        
        // Wall-clock latency covers the whole service call, including any handshake work it does;
        // for example, a start of 1000 and an end of 1042 give latencyMs 42.
        long startTime = System.currentTimeMillis();
        connectionService.testConnection(
            host, port, database, username, password,
            sslEnabled, sslCertType, trustStorePath, trustStorePass,
            keyStorePath, keyStorePass, customProperties
        );
        long latency = System.currentTimeMillis() - startTime;
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("message", "Connection test successful");
        result.put("latencyMs", latency);
        
        return result;
    }
    
    /**
     * Execute a query (JSON-RPC method).
     */
    public Map<String, Object> executeQuery(
            String connectionId, String sql, Integer pageSize, Integer offset)
            throws Exception {
        
        long startTime = System.currentTimeMillis();
        // pageSize and offset are boxed Integers and are passed on unchanged, so null reaches the
        // service as null.
        List<Map<String, Object>> rows = connectionService.executeQuery(
            connectionId, sql, pageSize, offset
        );
        long executionTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("rows", rows);
        // rowCount is the size of the list this call returned, not necessarily the total number of
        // rows the SQL would match.
        result.put("rowCount", rows.size());
        result.put("executionTimeMs", executionTime);
        
        return result;
    }
    
    /**
     * Execute multiple queries in batch (JSON-RPC method).
     */
    public Map<String, Object> executeMultipleQueries(
            String connectionId, List<String> queries) throws Exception {
        
        // The total time covers every query in the batch, including ones that fail.
        long startTime = System.currentTimeMillis();
        List<Map<String, Object>> results = new ArrayList<>();
        boolean allSuccess = true;
        
        // Queries run one after another in list order against the same connectionId. An empty list
        // yields success true with an empty results list.
        for (String sql : queries) {
            try {
                // Goes through this adapter's own executeQuery with a fixed page size of 1000 and
                // offset 0, so each entry gets its own rows, rowCount and executionTimeMs.
                Map<String, Object> qResult = executeQuery(connectionId, sql, 1000, 0);
                results.add(qResult);
            } catch (Exception e) {
                allSuccess = false;
                Map<String, Object> errResult = new LinkedHashMap<>();
                errResult.put("success", false);
                // Throwable.getMessage can be null, in which case "error" is stored as null.
                errResult.put("error", e.getMessage());
                results.add(errResult);
            }
        }
        
        long totalTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", allSuccess);
        result.put("results", results);
        result.put("totalExecutionTimeMs", totalTime);
        
        return result;
    }
    
    /**
     * Start streaming query (JSON-RPC method).
     */
    public Map<String, Object> startStreamingQuery(
            String executionId, String connectionId, String sql, int chunkSize)
            throws Exception {
        
        long startTime = System.currentTimeMillis();
        // Opens a streaming session under the caller's executionId and returns the first chunk of
        // rows together with the column metadata.
        StreamingStartResponse response = connectionService.startStreamingQuery(
            executionId, connectionId, sql, chunkSize
        );
        long executionTime = System.currentTimeMillis() - startTime;
        
        // hasMore and currentPosition tell the client whether to continue with fetchNextChunk for
        // the same executionId.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("columns", response.getColumns());
        data.put("columnTypes", response.getColumnTypes());
        data.put("rows", response.getRows());
        data.put("hasMore", response.isHasMore());
        data.put("currentPosition", response.getCurrentPosition());
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", data);
        
        return result;
    }
    
    /**
     * Fetch next chunk of streaming query (JSON-RPC method).
     */
    public Map<String, Object> fetchNextChunk(String executionId, int chunkSize)
            throws Exception {
        
        long startTime = System.currentTimeMillis();
        // Reads the next chunk from the session opened by startStreamingQuery with the same
        // executionId. Column metadata is not repeated here.
        StreamingChunkResponse response = connectionService.fetchNextChunk(executionId, chunkSize);
        long executionTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", response.getRows());
        data.put("hasMore", response.isHasMore());
        data.put("currentPosition", response.getCurrentPosition());
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", data);
        
        return result;
    }
    
    /**
     * Fetch LOB content (JSON-RPC method).
     */
    public Map<String, Object> fetchLobContent(
            String executionId, int rowIndex, String columnName) throws Exception {
        
        // rowIndex and columnName pick one cell within the session named by executionId. The
        // service's map is returned unchanged under "data".
        Map<String, Object> lobData = connectionService.fetchLobContent(
            executionId, rowIndex, columnName
        );
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", lobData);
        
        return result;
    }
    
    /**
     * Close streaming query (JSON-RPC method).
     */
    public Map<String, Object> closeStreamingQuery(String executionId) throws Exception {
        // Ends the session for this executionId. The response echoes the id back so the client can
        // match the confirmation to its request.
        connectionService.closeStreamingQuery(executionId);
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("message", "Streaming session closed");
        result.put("executionId", executionId);
        
        return result;
    }
    
    /**
     * Cancel running query (JSON-RPC method).
     */
    public Map<String, Object> cancelQuery(String executionId, String connectionId) {
        log.info("JSON-RPC: cancelQuery - executionId={}, connectionId={}", executionId, connectionId);
        // Unlike most methods, this returns the service's map directly without adding a success
        // wrapper, and it declares no checked exception.
        return connectionService.cancelQuery(executionId, connectionId);
    }
    
    /**
     * Execute non-SELECT query (JSON-RPC method).
     */
    public Map<String, Object> executeNonSelectQuery(String connectionId, String sql)
            throws Exception {
        
        long startTime = System.currentTimeMillis();
        // The QueryResult fields are copied into a nested "data" map. Note that the local name
        // "result" holds the service object here, and "response" holds the outgoing map.
        QueryResult result = connectionService.executeNonSelectQuery(connectionId, sql);
        long executionTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("columns", result.getColumns());
        data.put("rows", result.getRows());
        data.put("rowCount", result.getRowCount());
        data.put("message", result.getMessage());
        
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("data", data);
        
        return response;
    }
    
    /**
     * Stream data from source to target table (database-to-database, JSON-RPC method).
     */
    public Map<String, Object> streamingDatabaseExport(
            String sourceConnectionId,
            String sourceSchema,
            String sourceTable,
            String targetConnectionId,
            String targetSchema,
            String targetTable,
            Integer chunkSize) throws Exception {
        
        long startTime = System.currentTimeMillis();
        // The service performs the whole source-to-target transfer before returning. Its result
        // map is nested under "data", and elapsedMs spans the full transfer.
        Map<String, Object> result = connectionService.streamingDatabaseExport(
            sourceConnectionId,
            sourceSchema,
            sourceTable,
            targetConnectionId,
            targetSchema,
            targetTable,
            chunkSize
        );
        long executionTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("data", result);
        response.put("elapsedMs", executionTime);
        
        return response;
    }
    
    /**
     * Stream data from table to CSV file (JSON-RPC method).
     */
    public Map<String, Object> streamingExportToCSV(
            String connectionId, String schema, String tableName, String outputPath)
            throws Exception {
        
        // The service map is returned as is, with no success flag or timing added here; the same
        // applies to the JSON export below.
        return connectionService.streamingExportToCSV(connectionId, schema, tableName, outputPath);
    }
    
    /**
     * Stream data from table to JSON file (JSON-RPC method).
     */
    public Map<String, Object> streamingExportToJSON(
            String connectionId, String schema, String tableName, String outputPath)
            throws Exception {
        
        return connectionService.streamingExportToJSON(connectionId, schema, tableName, outputPath);
    }
    
    // ==================== Schema Browser Operations ====================
    
    /**
     * Get list of schemas (JSON-RPC method).
     */
    public Map<String, Object> getSchemas(String connectionId, String filter) throws Exception {
        // Lists schemas from the Db2 catalog view SYSCAT.SCHEMATA.
        String sql = "SELECT SCHEMANAME, OWNER FROM SYSCAT.SCHEMATA";
        // A null or whitespace-only filter adds no WHERE clause, so all schemas are listed.
        if (filter != null && !filter.trim().isEmpty()) {
            // Doubling single quotes keeps the filter inside the string literal, so O'B% becomes
            // 'O''B%'. The LIKE wildcards % and _ in the filter still act as patterns.
            sql += " WHERE SCHEMANAME LIKE '" + filter.replace("'", "''") + "'";
        }
        sql += " ORDER BY SCHEMANAME";
        
        // Asks for a single page of up to 5000 rows from offset 0.
        List<Map<String, Object>> rows = connectionService.executeQuery(connectionId, sql, 5000, 0);
        
        List<Map<String, Object>> schemas = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> schema = new LinkedHashMap<>();
            // getOrDefault substitutes "" only when the key is absent; a key that is present with
            // a null value stays null. Keys must match the upper-case column names as returned by
            // the service.
            schema.put("name", row.getOrDefault("SCHEMANAME", ""));
            schema.put("owner", row.getOrDefault("OWNER", ""));
            schemas.add(schema);
        }
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("schemas", schemas);
        
        return result;
    }
    
    /**
     * Get list of tables in a schema (JSON-RPC method).
     */
    public Map<String, Object> getTables(String connectionId, String schema, String filter) throws Exception {
        // schema is not null-checked, so a null schema throws NullPointerException here, before
        // any query runs. Quotes are doubled as in getSchemas.
        String sql = "SELECT TABNAME, TABSCHEMA, TYPE FROM SYSCAT.TABLES WHERE TABSCHEMA = '" + 
                     schema.replace("'", "''") + "'";
        if (filter != null && !filter.trim().isEmpty()) {
            sql += " AND TABNAME LIKE '" + filter.replace("'", "''") + "'";
        }
        sql += " ORDER BY TABNAME";
        
        // Asks for a single page of up to 10000 rows from offset 0.
        List<Map<String, Object>> rows = connectionService.executeQuery(connectionId, sql, 10000, 0);
        
        List<Map<String, Object>> tables = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> table = new LinkedHashMap<>();
            table.put("name", row.getOrDefault("TABNAME", ""));
            table.put("schema", row.getOrDefault("TABSCHEMA", ""));
            // String.valueOf turns a present null TYPE into the text "null", which mapTableType
            // then maps to TABLE.
            String typeCode = String.valueOf(row.getOrDefault("TYPE", "T"));
            table.put("type", mapTableType(typeCode));
            tables.add(table);
        }
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("tables", tables);
        
        return result;
    }
    
    /**
     * Get column details for a table (JSON-RPC method).
     */
    public Map<String, Object> getTableColumns(String connectionId, String schema, String table) throws Exception {
        // Both identifiers are compared exactly and quote-escaped. Ordering by COLNO returns
        // columns in their position within the table.
        String sql = "SELECT COLNAME, TYPENAME, LENGTH, NULLS FROM SYSCAT.COLUMNS "
            + "WHERE TABSCHEMA = '" + schema.replace("'", "''") + "' "
            + "AND TABNAME = '" + table.replace("'", "''") + "' "
            + "ORDER BY COLNO";
        
        List<Map<String, Object>> rows = connectionService.executeQuery(connectionId, sql, 2000, 0);
        
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> col = new LinkedHashMap<>();
            col.put("name", row.getOrDefault("COLNAME", ""));
            String typeName = String.valueOf(row.getOrDefault("TYPENAME", ""));
            // The comparison ignores case, so both "embedding" and "EMBEDDING" are reported as
            // VECTOR. Every other type name is passed through as is.
            if ("EMBEDDING".equalsIgnoreCase(typeName)) {
                typeName = "VECTOR";
            }
            col.put("type", typeName);
            // length may be null when the row has no LENGTH key or the key holds null.
            col.put("length", row.getOrDefault("LENGTH", null));
            // nullable is true only when NULLS is exactly "Y". A missing key falls back to "N" and
            // a null value becomes "null", and both give false.
            col.put("nullable", "Y".equals(String.valueOf(row.getOrDefault("NULLS", "N"))));
            columns.add(col);
        }
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("columns", columns);
        
        return result;
    }
    
    /**
     * Get active connection count (JSON-RPC method).
     */
    public int getActiveConnectionCount() {
        // Reflects the service's current connection count, unlike getTotalConnectionCount, which
        // only ever grows.
        return connectionService.getConnectionCount();
    }
    
    /**
     * Get total connection count (JSON-RPC method).
     */
    public long getTotalConnectionCount() {
        return totalConnections.get();
    }
    
    /**
     * Get connection pool statistics for monitoring (JSON-RPC method).
     */
    public Map<String, Object> getPoolStatistics(String connectionId) throws Exception {
        return connectionService.getPoolStatistics(connectionId);
    }
    
    /**
     * Turns the one-letter catalog TYPE code into a label, so "S" gives SUMMARY. Any code not
     * listed, including "null", falls back to TABLE.
     */
    private String mapTableType(String typeCode) {
        switch (typeCode) {
            case "T": return "TABLE";
            case "V": return "VIEW";
            case "A": return "ALIAS";
            case "N": return "NICKNAME";
            case "S": return "SUMMARY";
            default: return "TABLE";
        }
    }
    
    // ========== Held Connection JSON-RPC Methods ==========
    
    /**
     * Acquire held connection (JSON-RPC method).
     * 
     * Acquires a dedicated connection and returns the connection handle for reuse.
     * 
     * @param connectionId - Connection pool identifier
     * @return Result map with heldConnectionId, connectionId, success flag
     * @throws Exception - If acquisition fails
     */
    public Map<String, Object> acquireHeldConnection(String connectionId) throws Exception {
        // Acquires a dedicated connection from the pool named by connectionId, returning a handle
        // that later calls use.
        log.info("JSON-RPC: acquireHeldConnection - connectionId={}", connectionId);
        long startTime = System.currentTimeMillis();
        
        // The handle returned here is what executeQueryFull and releaseHeldConnection expect as
        // heldConnectionId.
        String heldConnectionId = connectionService.acquireHeldConnection(connectionId);
        
        long acquisitionTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("heldConnectionId", heldConnectionId);
        result.put("connectionId", connectionId);
        result.put("acquisitionTimeMs", acquisitionTime);
        
        // Only the first 50 characters of the handle are logged. Math.min keeps shorter handles
        // whole, so a 20-character handle is logged in full and an 80-character one is cut to 50.
        log.info("JSON-RPC: acquireHeldConnection completed - heldConnectionId={}, time={}ms", 
                 heldConnectionId.substring(0, Math.min(50, heldConnectionId.length())), acquisitionTime);
        
        return result;
    }
    
    /**
     * Execute SELECT query with full result retrieval using held connection (JSON-RPC method).
     * 
     * @param heldConnectionId - Handle from acquireHeldConnection
     * @param sql - SELECT statement to execute
     * @return Result map with success flag and the service result as data
     * @throws Exception - If execution fails
     */
    public Map<String, Object> executeQueryFull(String heldConnectionId, String sql) throws Exception {
        // Logs the SQL length rather than the SQL text, with the same 50-character truncation of
        // the handle.
        log.info("JSON-RPC: executeQueryFull - heldConnectionId={}, sql length={}", 
                 heldConnectionId.substring(0, Math.min(50, heldConnectionId.length())), sql.length());
        long startTime = System.currentTimeMillis();
        
        // Runs the statement on the held connection named by the handle rather than on a pooled
        // connectionId.
        Map<String, Object> serviceResult = connectionService.executeQueryFull(heldConnectionId, sql);
        
        long executionTime = System.currentTimeMillis() - startTime;
        
        // Wrap service result in standard JSON-RPC response format
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("data", serviceResult);
        
        // rowCount is read from the service map for logging only, and it logs as null if the
        // service did not supply it.
        log.info("JSON-RPC: executeQueryFull completed - rows={}, time={}ms", 
                 serviceResult.get("rowCount"), executionTime);
        
        return result;
    }
    
    /**
     * Release held connection (JSON-RPC method).
     * 
     * @param heldConnectionId - Handle to release
     * @return Success confirmation
     * @throws Exception - If release fails
     */
    public Map<String, Object> releaseHeldConnection(String heldConnectionId) throws Exception {
        log.info("JSON-RPC: releaseHeldConnection - heldConnectionId={}", 
                 heldConnectionId.substring(0, Math.min(50, heldConnectionId.length())));
        long startTime = System.currentTimeMillis();
        
        // If release fails, the exception propagates and no confirmation map is built.
        connectionService.releaseHeldConnection(heldConnectionId);
        
        long releaseTime = System.currentTimeMillis() - startTime;
        
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("heldConnectionId", heldConnectionId);
        result.put("message", "Held connection released successfully");
        result.put("releaseTimeMs", releaseTime);
        
        log.info("JSON-RPC: releaseHeldConnection completed - time={}ms", releaseTime);
        
        return result;
    }
}
