/*
 * Turns each JSON-RPC request into one call on the injected connection service and wraps the
 * returned map in a JsonRpcMessage that carries the request id. The handler is chosen by the exact
 * method string. Each handler reads its arguments from the params node through shared require/opt
 * helpers, and those helpers throw IllegalArgumentException when a required value is absent.
 * dispatch maps that exception to -32602 and any other exception to -32603; it returns -32600 when
 * the method is null and -32601 when the method is unknown. The held connection and pool
 * statistics handlers catch service failures themselves and return them inside a normal result.
 * Streaming calls are linked only by the executionId that the client sends with each one.
 */
package com.db2.service.jsonrpc;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Dispatches incoming JSON-RPC requests to {@link ConnectionServiceAdapter}
 * and returns the appropriate {@link JsonRpcMessage} response.
 *
 * <ul>
 *   <li>Successful calls → {@code result} field populated</li>
 *   <li>Held connection and pool statistics failures → {@code result} with
 *       {@code success=false} and an {@code error} string</li>
 *   <li>Protocol errors (unknown method, missing params) and other failures →
 *       {@code error} object with a JSON-RPC error code</li>
 * </ul>
 */
@Component
public class JsonRpcHandler {

    private static final Logger log = LogManager.getLogger(JsonRpcHandler.class);

    /**
     * Spring fills this field after construction. Every handler forwards to it, including health
     * for its connection counts. Outside a Spring context the field stays null, so each call fails
     * inside dispatch's catch and returns -32603.
     */
    @Autowired
    private ConnectionServiceAdapter connectionService;

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Process a single JSON-RPC request and return a response.
     */
    public JsonRpcMessage dispatch(JsonRpcMessage request) {
        // This check must run before the switch. A switch on a null String throws
        // NullPointerException, which the general catch would report as -32603 instead of the
        // Invalid Request code -32600. The id echoed back may itself be null.
        if (request.method == null) {
            return JsonRpcMessage.error(request.id, -32600,
                    "Missing method");
        }

        try {
            // Matching is exact and case-sensitive. For example, "Connect" or
            // "db2/query/select/Start" falls through to the default branch.
            switch (request.method) {
                // --- Connection and metadata methods ---
                case "connect":          return handleConnect(request);
                case "disconnect":       return handleDisconnect(request);
                case "testConnection":   return handleTestConnection(request);
                case "executeQuery":     return handleExecuteQuery(request);
                case "executeMultipleQueries": return handleExecuteMultipleQueries(request);
                case "getSchemas":       return handleGetSchemas(request);
                case "getTables":        return handleGetTables(request);
                case "getTableColumns":  return handleGetTableColumns(request);
                case "health":           return handleHealth(request);

                // --- Streaming methods ---
                case "db2/query/select/start":  return handleStreamingStart(request);
                case "db2/query/select/next":   return handleStreamingNext(request);
                case "db2/query/select/close":  return handleStreamingClose(request);
                case "db2/lob/fetch":           return handleFetchLobContent(request);
                case "db2/query/cancel":        return handleCancelQuery(request);
                case "db2/query/execute":       return handleNonSelectQuery(request);

                // --- Held connections ---
                case "db2/connection/acquire":  return handleAcquireHeldConnection(request);
                case "db2/executeQueryFull":    return handleExecuteQueryFull(request);
                case "db2/connection/release":  return handleReleaseHeldConnection(request);

                // --- Pool statistics ---
                case "db2/connection/poolStats": return handleGetPoolStatistics(request);

                // --- Streaming export ---
                case "db2/streamingExportToCSV":     return handleStreamingExportToCSV(request);
                case "db2/streamingExportToJSON":    return handleStreamingExportToJSON(request);
                case "db2/streamingDatabaseExport":  return handleStreamingDatabaseExport(request);

                // -32601 is the JSON-RPC "method not found" code. The unknown name is echoed in
                // the message.
                default:
                    return JsonRpcMessage.error(request.id,
                            -32601,
                            "Method not found: " + request.method);
            }
        } catch (IllegalArgumentException e) {
            // This branch receives the helpers' missing-field errors. It also receives any
            // IllegalArgumentException that a service call lets escape, so those are reported as
            // -32602 with the exception message sent to the client. This catch has to precede the
            // Exception catch, because Java rejects a subclass catch that follows its superclass.
            log.warn("Invalid params for method {}: {}", request.method, e.getMessage());
            return JsonRpcMessage.error(request.id, -32602, e.getMessage());
        } catch (Exception e) {
            // The exception is the last logger argument, so log4j prints its stack trace. The
            // client receives only the message, prefixed with "Internal error: ". A null message
            // appears as the text "null".
            log.error("Internal error handling method {}: {}", request.method, e.getMessage(), e);
            return JsonRpcMessage.error(request.id, -32603,
                    "Internal error: " + e.getMessage());
        }
    }

    // ========================================================================
    // Connection and metadata handlers
    // ========================================================================

    private JsonRpcMessage handleConnect(JsonRpcMessage req) throws Exception {
        // All six connection fields are required. requireString treats an empty string as missing,
        // so an empty password is rejected with -32602. Every SSL field is optional; optString
        // turns an empty string into null, so the service receives null rather than "".
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String host         = requireString(p, "host");
        int    port         = requireInt(p, "port");
        String database     = requireString(p, "database");
        String username     = requireString(p, "username");
        String password     = requireString(p, "password");
        boolean sslEnabled  = optBoolean(p, "sslEnabled", false);
        String sslCertType  = optString(p, "sslCertificateType", null);
        String trustStorePath = optString(p, "sslTrustStorePath", null);
        String trustStorePass = optString(p, "sslTrustStorePassword", null);
        String keyStorePath   = optString(p, "sslKeyStorePath", null);
        String keyStorePass   = optString(p, "sslKeyStorePassword", null);
        
        // Parse custom properties if provided
        Map<String, String> customProperties = null;
        // Only an object node is converted, and then only entries with a non-null value are kept.
        // Each value becomes text via asText. For example, {"a":1,"b":null} gives the map {a="1"}.
        // If the field is absent or is not an object, customProperties stays null rather than
        // becoming an empty map.
        if (p.has("customProperties")) {
            JsonNode customPropsNode = p.get("customProperties");
            if (customPropsNode != null && customPropsNode.isObject()) {
                Map<String, String> props = new HashMap<>();
                customPropsNode.properties().forEach(entry -> {
                    if (entry.getValue() != null && !entry.getValue().isNull()) {
                        props.put(entry.getKey(), entry.getValue().asText());
                    }
                });
                customProperties = props;
            }
        }

        // The service's map is returned as the result unchanged. This handler adds no success flag
        // of its own.
        Map<String, Object> result = connectionService.connect(
                connectionId, host, port, database, username, password,
                sslEnabled, sslCertType, trustStorePath, trustStorePass, keyStorePath, keyStorePass,
                customProperties);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleDisconnect(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        Map<String, Object> result = connectionService.disconnect(connectionId);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleTestConnection(JsonRpcMessage req) throws Exception {
        // Takes the same fields as connect except connectionId, and applies the same
        // required/optional rules and custom property conversion. The only difference is the added
        // logging.
        JsonNode p = requireParams(req);
        
        // Log params for debugging, without the password fields
        JsonNode loggedParams = p.isObject()
                ? ((ObjectNode) p).deepCopy().remove(List.of("password", "sslTrustStorePassword", "sslKeyStorePassword", "customProperties"))
                : p;
        // The logged copy has the three password fields and the custom properties removed, so
        // secrets stay out of the info log. Only custom property names are logged below.
        log.info("JsonRpcHandler.handleTestConnection - Full params: {}", loggedParams);
        // Only the presence of the field is logged here, as a boolean.
        log.info("JsonRpcHandler.handleTestConnection - Has customProperties field: {}", p.has("customProperties"));
        
        String host         = requireString(p, "host");
        int    port         = requireInt(p, "port");
        String database     = requireString(p, "database");
        String username     = requireString(p, "username");
        String password     = requireString(p, "password");
        boolean sslEnabled  = optBoolean(p, "sslEnabled", false);
        String sslCertType  = optString(p, "sslCertificateType", null);
        String trustStorePath = optString(p, "sslTrustStorePath", null);
        String trustStorePass = optString(p, "sslTrustStorePassword", null);
        String keyStorePath   = optString(p, "sslKeyStorePath", null);
        String keyStorePass   = optString(p, "sslKeyStorePassword", null);
        
        // Parse custom properties if provided
        Map<String, String> customProperties = null;
        if (p.has("customProperties")) {
            JsonNode customPropsNode = p.get("customProperties");
            // The JSON node type is logged so that a malformed customProperties value, such as a
            // string or array, can be told apart from an absent one.
            log.info("JsonRpcHandler - customPropsNode type: {}", customPropsNode == null ? null : customPropsNode.getNodeType());
            if (customPropsNode != null && customPropsNode.isObject()) {
                Map<String, String> props = new HashMap<>();
                customPropsNode.properties().forEach(entry -> {
                    if (entry.getValue() != null && !entry.getValue().isNull()) {
                        props.put(entry.getKey(), entry.getValue().asText());
                        // Only the key is logged; the property value stays out of the log.
                        log.info("JsonRpcHandler - Extracted property: {}", entry.getKey());
                    }
                });
                customProperties = props;
                log.info("JsonRpcHandler - Total custom properties extracted: {}", props.size());
            } else {
                log.info("JsonRpcHandler - customPropsNode is null or not an object");
            }
        } else {
            log.info("JsonRpcHandler - No customProperties field in params");
        }

        Map<String, Object> result = connectionService.testConnection(
                host, port, database, username, password,
                sslEnabled, sslCertType, trustStorePath, trustStorePass, keyStorePath, keyStorePass,
                customProperties);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleExecuteQuery(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String sql          = requireString(p, "sql");
        // Both values are passed as null, not a number, when absent or JSON null. A present but
        // non-numeric text value becomes 0 through optIntOrNull.
        Integer pageSize    = optIntOrNull(p, "pageSize");
        Integer offset      = optIntOrNull(p, "offset");
        Map<String, Object> result = connectionService.executeQuery(connectionId, sql, pageSize, offset);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleExecuteMultipleQueries(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        // A missing field and a non-array value are both rejected with -32602. An empty array
        // passes through as an empty list.
        JsonNode queriesNode = p.get("queries");
        if (queriesNode == null || !queriesNode.isArray()) {
            throw new IllegalArgumentException("'queries' must be a JSON array");
        }
        List<String> queries = new ArrayList<>();
        // Each element is converted with asText. For example, ["SELECT 1", 2] gives the queries
        // "SELECT 1" and "2". Element order is kept.
        for (JsonNode q : queriesNode) {
            queries.add(q.asText());
        }
        Map<String, Object> result = connectionService.executeMultipleQueries(connectionId, queries);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleGetSchemas(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        // The filter is optional. An absent value, a JSON null and an empty string all reach the
        // service as null.
        String filter = optString(p, "filter", null);
        Map<String, Object> result = connectionService.getSchemas(connectionId, filter);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleGetTables(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String schema       = requireString(p, "schema");
        String filter       = optString(p, "filter", null);
        Map<String, Object> result = connectionService.getTables(connectionId, schema, filter);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleGetTableColumns(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String schema       = requireString(p, "schema");
        String table        = requireString(p, "table");
        Map<String, Object> result = connectionService.getTableColumns(connectionId, schema, table);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleHealth(JsonRpcMessage req) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Needs no params; any params sent are ignored. "healthy" is a fixed value whenever this
        // handler is reached; the connection counts come from the service.
        result.put("status",            "healthy");
        // This field carries the time in milliseconds since the process started.
        result.put("uptimeMs",          ManagementFactory.getRuntimeMXBean().getUptime());
        result.put("activeConnections", connectionService.getActiveConnectionCount());
        result.put("totalConnections",  connectionService.getTotalConnectionCount());
        return JsonRpcMessage.success(req.id, result);
    }

    // ========================================================================
    // Streaming Handlers
    // ========================================================================

    private JsonRpcMessage handleStreamingStart(JsonRpcMessage req) throws Exception {
        // The executionId is chosen by the client and must be reused for the matching next, close,
        // lob fetch and cancel calls.
        JsonNode p = requireParams(req);
        String executionId  = requireString(p, "executionId");
        String connectionId = requireString(p, "connectionId");
        String sql          = requireString(p, "sql");
        // Defaults to 100 when the field is absent or null. Through optInt's asInt(default),
        // unparseable text also gives 100, while "250" gives 250.
        int    chunkSize    = optInt(p, "chunkSize", 100);
        
        log.info("JSON-RPC: Starting streaming query - executionId={}, connectionId={}", executionId, connectionId);
        
        try {
            Map<String, Object> result = connectionService.startStreamingQuery(
                    executionId, connectionId, sql, chunkSize);
            log.info("JSON-RPC: Streaming query started successfully - executionId={}", executionId);
            return JsonRpcMessage.success(req.id, result);
        } catch (Exception e) {
            // Messages are matched by substring. The three connection messages are answered here
            // with the same -32603 code and text that dispatch would produce, but without
            // dispatch's stack-trace log line. They are always -32603, even if the exception is an
            // IllegalArgumentException that dispatch would map to -32602.
            String errorMsg = e.getMessage();
            log.error("JSON-RPC: Error starting streaming query - executionId={}, connectionId={}, error={}", 
                    executionId, connectionId, errorMsg);
            
            // Return a proper JSON-RPC error response
            if (errorMsg != null && (errorMsg.contains("Connection not found") || 
                                    errorMsg.contains("Connection is closed") ||
                                    errorMsg.contains("Connection validation failed"))) {
                // Return error response with clear message
                return JsonRpcMessage.error(req.id, -32603, 
                    "Internal error: " + errorMsg);
            }
            // Rethrowing sends every other failure to dispatch. There it becomes -32602 for
            // IllegalArgumentException and -32603 otherwise, and it is logged a second time.
            throw e;
        }
    }

    private JsonRpcMessage handleStreamingNext(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String executionId = requireString(p, "executionId");
        // The chunk size is read again on every call with its own default of 100. It is not taken
        // from the value given to start.
        int    chunkSize   = optInt(p, "chunkSize", 100);
        Map<String, Object> result = connectionService.fetchNextChunk(executionId, chunkSize);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleStreamingClose(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String executionId = requireString(p, "executionId");
        Map<String, Object> result = connectionService.closeStreamingQuery(executionId);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleFetchLobContent(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String executionId = requireString(p, "executionId");
        // rowIndex must be present and non-null. A non-numeric text value passes this check and
        // reaches the service as 0, because requireInt uses asInt().
        int    rowIndex    = requireInt(p, "rowIndex");
        String columnName  = requireString(p, "columnName");
        Map<String, Object> result = connectionService.fetchLobContent(executionId, rowIndex, columnName);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleCancelQuery(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String executionId  = requireString(p, "executionId");
        // Cancel needs both the executionId and the connectionId. Either one missing gives -32602
        // before the service is called.
        String connectionId = requireString(p, "connectionId");
        Map<String, Object> result = connectionService.cancelQuery(executionId, connectionId);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleNonSelectQuery(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String sql          = requireString(p, "sql");
        Map<String, Object> result = connectionService.executeNonSelectQuery(connectionId, sql);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleStreamingDatabaseExport(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String sourceConnectionId = requireString(p, "sourceConnectionId");
        String sourceSchema       = requireString(p, "sourceSchema");
        String sourceTable        = requireString(p, "sourceTable");
        String targetConnectionId = requireString(p, "targetConnectionId");
        String targetSchema       = requireString(p, "targetSchema");
        String targetTable        = requireString(p, "targetTable");
        // Unlike the streaming query handlers, chunkSize has no default here. It reaches the
        // service as null when absent.
        Integer chunkSize         = optIntOrNull(p, "chunkSize");

        Map<String, Object> result = connectionService.streamingDatabaseExport(
                sourceConnectionId, sourceSchema, sourceTable,
                targetConnectionId, targetSchema, targetTable, chunkSize);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleStreamingExportToCSV(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String schema       = requireString(p, "schema");
        String tableName    = requireString(p, "tableName");
        // outputPath must be non-empty and is passed to the service exactly as received.
        String outputPath   = requireString(p, "outputPath");

        Map<String, Object> result = connectionService.streamingExportToCSV(
                connectionId, schema, tableName, outputPath);
        return JsonRpcMessage.success(req.id, result);
    }

    private JsonRpcMessage handleStreamingExportToJSON(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");
        String schema       = requireString(p, "schema");
        String tableName    = requireString(p, "tableName");
        String outputPath   = requireString(p, "outputPath");

        Map<String, Object> result = connectionService.streamingExportToJSON(
                connectionId, schema, tableName, outputPath);
        return JsonRpcMessage.success(req.id, result);
    }

    // ========================================================================
    // Param extraction helpers
    // ========================================================================

    private JsonNode requireParams(JsonRpcMessage req) {
        // A missing params member gives -32602 "params is required". A params array passes this
        // check, but every field lookup on it returns null, so the first required field is
        // reported as missing.
        if (req.params == null) {
            throw new IllegalArgumentException("params is required");
        }
        return req.params;
    }

    private String requireString(JsonNode node, String field) {
        JsonNode v = node.get(field);
        // A field counts as missing when it is absent, JSON null, or has an empty asText value. A
        // numeric value is accepted in its text form; for example, 5 becomes "5".
        if (v == null || v.isNull() || v.asText().isEmpty()) {
            throw new IllegalArgumentException("Required field missing: " + field);
        }
        return v.asText();
    }

    private int requireInt(JsonNode node, String field) {
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) {
            throw new IllegalArgumentException("Required field missing: " + field);
        }
        // asInt() does not fail on odd input: a non-numeric string yields 0 and a decimal is
        // truncated, so 3.9 gives 3.
        return v.asInt();
    }

    private String optString(JsonNode node, String field, String defaultValue) {
        JsonNode v = node.get(field);
        // JSON null and an empty string both yield defaultValue. Callers that pass null as the
        // default therefore never receive "".
        if (v == null || v.isNull()) return defaultValue;
        String s = v.asText();
        return s.isEmpty() ? defaultValue : s;
    }

    private int optInt(JsonNode node, String field, int defaultValue) {
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) return defaultValue;
        // Passing defaultValue to asInt also covers unparseable text. For example, "abc" gives
        // defaultValue and "42" gives 42.
        return v.asInt(defaultValue);
    }

    private Integer optIntOrNull(JsonNode node, String field) {
        JsonNode v = node.get(field);
        // null is returned only when the field is absent or JSON null. Present but unparseable
        // text gives 0 through asInt(), not null.
        if (v == null || v.isNull()) return null;
        return v.asInt();
    }

    private boolean optBoolean(JsonNode node, String field, boolean defaultValue) {
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) return defaultValue;
        // A JSON boolean is read directly. Text that does not read as a boolean falls back to
        // defaultValue, just as an absent field does.
        return v.asBoolean(defaultValue);
    }

    // ========================================================================
    // Held Connection Handlers (for SQL file editor)
    // ========================================================================

    private JsonRpcMessage handleAcquireHeldConnection(JsonRpcMessage req) throws Exception {
        // The param check runs outside the try, so a missing connectionId still reaches dispatch
        // and becomes -32602. Only failures from the service call are turned into a result.
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");

        log.info("Acquiring held connection for SQL file editor - connectionId={}", connectionId);

        try {
            Map<String, Object> result = connectionService.acquireHeldConnection(connectionId);
            return JsonRpcMessage.success(req.id, result);
        } catch (Exception e) {
            // Service failures come back as a normal result, {"success":false,"error":message}.
            // The error value is null when the exception has no message.
            log.error("Failed to acquire held connection: {}", e.getMessage());
            // Return error in result rather than as a JSON-RPC error
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());
            return JsonRpcMessage.success(req.id, result);
        }
    }

    private JsonRpcMessage handleExecuteQueryFull(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String heldConnectionId = requireString(p, "heldConnectionId");
        String sql = requireString(p, "sql");

        // Only the first 50 characters of the held id are logged; for example, an 80-character id
        // logs characters 0 to 49. The SQL is logged by length only, never by text.
        log.info("Executing query with full results - heldConnectionId={}, sql length={}",
                heldConnectionId.substring(0, Math.min(50, heldConnectionId.length())), sql.length());

        try {
            // Missing heldConnectionId or sql is rejected before this try and is reported as
            // -32602. A service failure gives success=false with the message, like acquire does.
            Map<String, Object> result = connectionService.executeQueryFull(heldConnectionId, sql);
            return JsonRpcMessage.success(req.id, result);
        } catch (Exception e) {
            log.error("Failed to execute query with full results: {}", e.getMessage());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());
            return JsonRpcMessage.success(req.id, result);
        }
    }

    private JsonRpcMessage handleReleaseHeldConnection(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String heldConnectionId = requireString(p, "heldConnectionId");

        // The held id is truncated to at most 50 characters, the same as in executeQueryFull.
        log.info("Releasing held connection - heldConnectionId={}",
                heldConnectionId.substring(0, Math.min(50, heldConnectionId.length())));

        try {
            // A release failure is reported in the result, not as a JSON-RPC error, so the client
            // receives success=false and the message.
            Map<String, Object> result = connectionService.releaseHeldConnection(heldConnectionId);
            return JsonRpcMessage.success(req.id, result);
        } catch (Exception e) {
            log.error("Failed to release held connection: {}", e.getMessage());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());
            return JsonRpcMessage.success(req.id, result);
        }
    }

    private JsonRpcMessage handleGetPoolStatistics(JsonRpcMessage req) throws Exception {
        JsonNode p = requireParams(req);
        String connectionId = requireString(p, "connectionId");

        log.info("Getting pool statistics - connectionId={}", connectionId);

        try {
            // Two shapes are possible. If the stats map holds an "error" key, only that value is
            // returned under success=false. Otherwise the whole map is nested under "data"; for
            // example, {"active":2} becomes {"success":true,"data":{"active":2}}.
            Map<String, Object> stats = connectionService.getPoolStatistics(connectionId);
            
            if (stats.containsKey("error")) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("success", false);
                result.put("error", stats.get("error"));
                return JsonRpcMessage.success(req.id, result);
            }
            
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", true);
            result.put("data", stats);
            return JsonRpcMessage.success(req.id, result);
        } catch (Exception e) {
            // Any exception, including one raised while reading the stats map, gives success=false
            // and the exception message.
            log.error("Failed to get pool statistics: {}", e.getMessage());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());
            return JsonRpcMessage.success(req.id, result);
        }
    }

    private boolean requireBoolean(JsonNode node, String field) {
        // Unlike optBoolean, an absent or null field throws here. The message reads "Missing
        // required field", which differs from the wording of the other require helpers.
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) {
            throw new IllegalArgumentException("Missing required field: " + field);
        }
        return v.asBoolean();
    }
}
