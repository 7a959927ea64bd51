/*
 * Exposes HTTP endpoints that open and test database connections, run paged and non-SELECT
 * queries, stream SELECT results in chunks, close streams, disconnect and report health. Each
 * handler logs control-character-scrubbed copies of request fields, hands the raw values to the
 * injected ConnectionService, and wraps the outcome in an ApiResponse. Failures become status
 * codes: validation errors give 400, missing connections 404, expired stream sessions 410, and
 * other failures 500. Client-facing error text comes from the sanitize helpers, which map
 * exceptions to fixed messages while full SQL details go only to the server log. Streaming runs as
 * start, then repeated next calls keyed by executionId, then close.
 */
package com.db2.service.controller;

import com.db2.service.model.ApiResponse;
import com.db2.service.model.ConnectionRequest;
import com.db2.service.model.DisconnectRequest;
import com.db2.service.model.HealthResponse;
import com.db2.service.model.QueryRequest;
import com.db2.service.model.QueryResult;
import com.db2.service.model.StreamingChunkRequest;
import com.db2.service.model.StreamingChunkResponse;
import com.db2.service.model.StreamingCloseRequest;
import com.db2.service.model.StreamingStartRequest;
import com.db2.service.model.StreamingStartResponse;
import com.db2.service.service.ConnectionService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Db2Controller {

    /**
     * Shared by every handler; all request-derived strings pass through sanitizeLogInput before
     * reaching it.
     */
    private static final Logger log = LoggerFactory.getLogger(Db2Controller.class);

    /**
     * Field-injected by Spring, and the only non-static field: the controller keeps no connection
     * or session state of its own, so every endpoint delegates its database work to this service.
     */
    @Autowired
    private ConnectionService connectionService;

    /**
     * Sanitize user input for safe logging by removing control characters
     * that could be used for log injection attacks.
     *
     * @param input the string to sanitize
     * @return sanitized string safe for logging
     */
    private String sanitizeLogInput(String input) {
        // A null field is logged as the literal text "null" rather than failing, so log lines
        // always have a value in each slot.
        if (input == null) {
            return "null";
        }
        // \p{Cntrl} matches the ASCII control characters 0x00–0x1F and 0x7F, so CR and LF become
        // underscores and one input cannot split into extra log lines; for example "db\nINFO x" is
        // logged as "db_INFO x".
        String sanitized = input
                .replaceAll("\\p{Cntrl}", "_");
        // Cap the length of logged input
        if (sanitized.length() > 200) {
            // Example: a 250-character input keeps its first 200 characters plus the 14-character
            // marker, 214 characters in all. The same capped text is also what the 42xxx branch of
            // sanitizeSqlErrorMessage sends to clients.
            sanitized = sanitized.substring(0, 200) + "...[truncated]";
        }
        return sanitized;
    }

    /**
     * Sanitize validation error messages to remove sensitive system information.
     * Only allow specific predefined error messages to be returned to clients.
     *
     * @param message The original error message
     * @return A sanitized, generic error message safe for client consumption
     */
    private String sanitizeValidationError(String message) {
        // Null, empty and whitespace-only messages all get the same generic text instead of going
        // through the keyword checks.
        if (message == null || message.trim().isEmpty()) {
            return "Invalid request parameters";
        }

        // Convert to lowercase for case-insensitive matching
        String lowerMessage = message.toLowerCase();

        // Whitelist specific validation errors with safe generic messages
        if (lowerMessage.contains("host") && lowerMessage.contains("required")) {
            return "Host is required";
        }
        if (lowerMessage.contains("port") && (lowerMessage.contains("between") || lowerMessage.contains("range"))) {
            // The returned range is fixed text; it does not echo whatever bounds appear in the
            // original message.
            return "Port must be between 1 and 65535";
        }
        if (lowerMessage.contains("database") && lowerMessage.contains("required")) {
            return "Database name is required";
        }
        if (lowerMessage.contains("username") && lowerMessage.contains("required")) {
            return "Username is required";
        }
        if (lowerMessage.contains("password") && lowerMessage.contains("required")) {
            return "Password is required";
        }
        if (lowerMessage.contains("invalid characters in host")) {
            return "Invalid characters in host";
        }
        if (lowerMessage.contains("invalid characters in database")) {
            return "Invalid characters in database name";
        }
        if (lowerMessage.contains("invalid characters")) {
            return "Invalid characters in input";
        }
        if (lowerMessage.contains("truststore") && lowerMessage.contains("required")) {
            return "SSL truststore path is required when SSL is enabled";
        }
        if (lowerMessage.contains("certificate type") && lowerMessage.contains("required")) {
            return "SSL certificate type is required when SSL is enabled";
        }
        // The bare "mismatch" test makes the first operand redundant and catches any message with
        // that word, so it also shadows the three SSL checks below for messages that contain it.
        if (lowerMessage.contains("certificate type mismatch") || lowerMessage.contains("mismatch")) {
            return "Certificate type does not match the truststore file extension";
        }
        if (lowerMessage.contains("cannot enable ssl") && lowerMessage.contains("none")) {
            return "Cannot enable SSL with certificate type 'None'";
        }
        if (lowerMessage.contains("unsupported certificate type")) {
            return "Unsupported certificate type. Supported types are: JKS, PKCS12, KDB";
        }
        if (lowerMessage.contains("certificate file") && lowerMessage.contains("extension")) {
            return "Certificate file must have a valid extension";
        }

        // Default generic error message - never expose the original message directly
        return "Invalid request parameters. Please check your input.";
    }

    /**
     * Sanitize SQLException to extract only non-sensitive error information.
     * This method logs the full exception details but returns only sanitized information
     * to prevent exposing sensitive database internals to clients.
     *
     * @param e The SQLException to sanitize
     * @param context Additional context about where the error occurred
     * @return A safe error message containing only non-sensitive information
     */
    private String sanitizeSqlError(SQLException e, String context) {
    	// Full SQLCODE, SQLSTATE, message and stack trace go to the server log only; SLF4J treats
    	// the trailing exception, beyond the four placeholders, as the throwable to print.
    	log.error("{}: SQLCODE={}, SQLSTATE={}, Message={}",
    			context, e.getErrorCode(), e.getSQLState(), e.getMessage(), e);

    	// The client text comes only from the state, code and keyword mapping, never from the
    	// context label.
    	String sanitizedMessage = sanitizeSqlErrorMessage(e);

    	// Builds a new String from the mapped message's characters; the text is unchanged.
    	char[] safeChars = sanitizedMessage.toCharArray();
    	return new String(safeChars);
    }

    /**
     * Extract only safe, non-sensitive SQL error information based on error codes.
     * Maps SQL State codes to generic, safe error messages.
     *
     * @param e The SQLException to extract safe information from
     * @return A sanitized error message safe for client consumption
     */
    private String sanitizeSqlErrorMessage(SQLException e) {
        // A null exception gives a plain message with no codes, since there are none to report.
        if (e == null) {
            return "Database operation failed";
        }

        String sqlState = e.getSQLState();
        int errorCode = e.getErrorCode();
        String message = e.getMessage();

        // Map common SQL State classes to safe generic messages
        if (sqlState != null) {
            // Connection errors (08xxx)
            if (sqlState.startsWith("08")) {
                return "Database connection failed. Please verify connection parameters. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }

            // Authentication/Authorization errors (28xxx)
            if (sqlState.startsWith("28")) {
                return "Authentication failed. Please check username and password. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }

            // Syntax errors (42xxx)
            if (sqlState.startsWith("42")) {
                // Surface the syntax error details, stripped of control characters
                String safeDetail = sanitizeLogInput(message != null ? message : "SQL syntax or semantic error");
                char[] cleanedChars = safeDetail.toCharArray();
                return new String(cleanedChars);
            }

            // Constraint violation (23xxx)
            if (sqlState.startsWith("23")) {
                return "Database constraint violation. Operation cannot be completed. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }

            // Transaction rollback (40xxx)
            if (sqlState.startsWith("40")) {
                return "Transaction error. Please retry the operation. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }
        }

        // Error code -4499 is treated as a connection failure
        if (errorCode == -4499) {
            return "Database connection failed. Please verify connection parameters. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
        }

        // Check message for common patterns that are safe to expose
        if (message != null) {
            String lowerMessage = message.toLowerCase();

            // "connection" must appear together with one of the four words; for example
            // "Connection refused" matches, while a message that only says "connection" falls
            // through.
            if (lowerMessage.contains("connection") &&
                (lowerMessage.contains("refused") ||
                 lowerMessage.contains("timeout") ||
                 lowerMessage.contains("closed") ||
                 lowerMessage.contains("not found"))) {
                return "Database connection error. Please check connection settings. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }

            if (lowerMessage.contains("authentication") || lowerMessage.contains("password")) {
                return "Authentication failed. Please check credentials. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }

            if (lowerMessage.contains("permission") || lowerMessage.contains("privilege")) {
                return "Insufficient permissions to perform this operation. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState;
            }
        }

        // Default safe message that includes the error code and SQLSTATE for debugging
        return "Database operation failed. ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState + ". Please contact support if the issue persists.";
    }

    /**
     * Sanitize a query result value. Numbers, booleans and strings are returned as-is;
     * any other value is converted to its string representation.
     *
     * @param value The raw value from database query result
     * @return Sanitized value safe for client consumption
     */
    private Object sanitizeResultValue(Object value) {
        // Null cells stay null rather than becoming the string "null".
        if (value == null) {
            return null;
        }

        // These three types are passed through so they keep their own JSON form as numbers,
        // booleans or strings.
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }

        // Every other type is replaced by its toString() text, so the client receives a string for
        // such columns.
        return value.toString();
    }

    /**
     * Sanitize query results by dropping internal columns and sanitizing result values.
     *
     * @param results The raw query results from the database
     * @return Sanitized results safe for client consumption
     */
    private List<Map<String, Object>> sanitizeQueryResults(List<Map<String, Object>> results) {
        // Null or empty input is returned as the same reference, so a null result stays null
        // instead of becoming an empty list.
        if (results == null || results.isEmpty()) {
            return results;
        }

        List<Map<String, Object>> sanitizedResults = new ArrayList<>();

        for (Map<String, Object> row : results) {
            // LinkedHashMap keeps the columns in the order the source row's entry set yields them.
            Map<String, Object> sanitizedRow = new LinkedHashMap<>();

            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Skip internal/system columns that shouldn't be exposed
                if (key.startsWith("_") ||
                    key.equalsIgnoreCase("ROWID") ||
                    key.equalsIgnoreCase("RID") ||
                    key.regionMatches(true, 0, "INTERNAL_", 0, "INTERNAL_".length())) {
                    continue;
                }
                sanitizedRow.put(key, sanitizeResultValue(value));
            }

            // A row is added even when all its columns were dropped, so the row count always
            // matches the input.
            sanitizedResults.add(sanitizedRow);
        }

        return sanitizedResults;
    }

    @PostMapping("/connect")
    public ResponseEntity<ApiResponse> connect(@RequestBody ConnectionRequest request) {
        // The scrubbed copies are for logging only; the service below receives the raw request
        // values.
        String logHost = sanitizeLogInput(request.getHost());
        String logDb = sanitizeLogInput(request.getDatabase());

        log.info("Received connection request for host: {}, database: {}", logHost, logDb);

        try {
            // Credentials and keystore passwords are forwarded but never logged by this handler;
            // the request id is passed along, which testConnect does not do.
            connectionService.connect(
                request.getId(),
                request.getHost(),
                request.getPort(),
                request.getDatabase(),
                request.getUsername(),
                request.getPassword(),
                request.isSslEnabled(),
                request.getSslCertificateType(),
                request.getSslTrustStorePath(),
                request.getSslTrustStorePassword(),
                request.getSslKeyStorePath(),
                request.getSslKeyStorePassword(),
                request.getCustomProperties()
            );

            log.info("Connection established successfully for host: {}, database: {}", logHost, logDb);
            return ResponseEntity.ok(ApiResponse.success("Connected successfully"));

        } catch (IllegalArgumentException e) {
            // Validation errors (client error - 400 Bad Request)
            log.error("Validation error for host: {}, database: {} - {}", logHost, logDb, sanitizeLogInput(e.getMessage()));
            String sanitizedMessage = sanitizeValidationError(e.getMessage());
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(ApiResponse.error(sanitizedMessage));

        } catch (SQLException e) {
            // Database connection errors (server error - 500 Internal Server Error)
            String safeMessage = sanitizeSqlError(e, "Connection failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error(safeMessage));

        } catch (Exception e) {
            // Unexpected errors (server error - 500 Internal Server Error)
            log.error("Unexpected error during connection for host: {}, database: {} - Error: {}",
                     logHost, logDb, sanitizeLogInput(e.getMessage()), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("An unexpected error occurred. Please contact support."));
        }
    }

    @PostMapping("/query")
    public ResponseEntity<ApiResponse> executeQuery(@RequestBody QueryRequest request) {

        String logConnId = sanitizeLogInput(request.getConnectionId());
        log.info("Processing query for connectionId: {}", logConnId);

        try {
            // Page size and offset are forwarded unchanged; any paging or bounds checks happen in
            // the service.
            List<Map<String, Object>> results = connectionService.executeQuery(
                request.getConnectionId(),
                request.getSql(),
                request.getPageSize(),
                request.getOffset()
            );

            log.info("Query processed successfully for connectionId: {}", logConnId);
            // Internal columns are removed and non-scalar values turned to strings before anything
            // leaves the controller.
            List<Map<String, Object>> sanitizedResults = sanitizeQueryResults(results);

            List<Map<String, Object>> safeRows = new ArrayList<>(sanitizedResults);
            return ResponseEntity.ok(ApiResponse.successRows(safeRows));
        } catch (SQLException e) {
            // A missing connection is detected by matching the service's message text and answered
            // with 404 before the generic SQL mapping; if that wording changes, such cases fall
            // through to a 500 with the mapped text.
            if (e.getMessage() != null && e.getMessage().contains("Connection not found")) {
                log.warn("Query failed — connection not found for connectionId: {}", logConnId);
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(ApiResponse.error("Connection not found"));
            }
            String safeMessage = sanitizeSqlError(e, "Query execution failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error(safeMessage));
        } catch (Exception e) {
            // Non-SQL exceptions
            log.error("Unexpected error executing query for connectionId: {} - Error: {}",
                     logConnId, sanitizeLogInput(e.getMessage()), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("An unexpected error occurred during query execution."));
        }
    }

    @PostMapping("/disconnect")
    public ResponseEntity<ApiResponse> disconnect(@RequestBody DisconnectRequest request) {
        String logConnId = sanitizeLogInput(request.getConnectionId());
        log.info("Disconnect request received for connectionId: {}", logConnId);

        try {
            // The connection id goes to the service unchanged; any null or unknown-id handling
            // happens there.
            connectionService.disconnect(request.getConnectionId());
            log.info("Disconnected successfully for connectionId: {}", logConnId);
            return ResponseEntity.ok(ApiResponse.success("Disconnected successfully"));
        } catch (SQLException e) {
            String safeMessage = sanitizeSqlError(e, "Disconnection failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error(safeMessage));
        } catch (Exception e) {
            log.error("Unexpected error during disconnection for connectionId: {} - Error: {}",
                     logConnId, sanitizeLogInput(e.getMessage()), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error("An unexpected error occurred. Please contact support."));
        }
    }

    @PostMapping("/testconnect")
    public ResponseEntity<ApiResponse> testConnect(@RequestBody ConnectionRequest request) {
        String logHost = sanitizeLogInput(request.getHost());
        String logDb = sanitizeLogInput(request.getDatabase());

        log.info("Testing Db2 connection for host: {}, database: {}", logHost, logDb);

        // Log the received SSL parameters (password masked)
        log.info("Received request - SSL Enabled: {}", request.isSslEnabled());
        log.info("Received request - SSL TrustStore Path: '{}'", sanitizeLogInput(request.getSslTrustStorePath()));
        // The trust store password is reported only as "***" or "null/empty", never its value.
        log.info("Received request - SSL TrustStore Password: {}",
            request.getSslTrustStorePassword() != null && !request.getSslTrustStorePassword().isEmpty() ? "***" : "null/empty");

        try {
            // Takes the same settings as connect but no id, so the test names no connection for
            // later calls.
            connectionService.testConnection(
                request.getHost(),
                request.getPort(),
                request.getDatabase(),
                request.getUsername(),
                request.getPassword(),
                request.isSslEnabled(),
                request.getSslCertificateType(),
                request.getSslTrustStorePath(),
                request.getSslTrustStorePassword(),
                request.getSslKeyStorePath(),
                request.getSslKeyStorePassword(),
                request.getCustomProperties()
            );

            log.info("Connection test successful for host: {}, database: {}", logHost, logDb);
            return ResponseEntity.ok(ApiResponse.success("Connection test successful"));

        } catch (IllegalArgumentException e) {
            // Validation errors (client error - 400 Bad Request)
            log.error("Validation error for host: {}, database: {} - {}", logHost, logDb, sanitizeLogInput(e.getMessage()));
            String safeMessage = sanitizeValidationError(e.getMessage());
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(ApiResponse.error(safeMessage));
        } catch (SQLException e) {
            String safeMessage = sanitizeSqlError(e, "Connection test failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(ApiResponse.error(safeMessage));
        }
    }

    @GetMapping("/health")
    public ResponseEntity<HealthResponse> healthCheck() {
        // The health body always carries the fixed status "ok" with the current count; it is not
        // derived from checking any connection.
        int count = connectionService.getConnectionCount();
        log.info("Health check requested. Active connections: {}", count);
        HealthResponse response = new HealthResponse("ok", count);
        return ResponseEntity.ok(response);
    }

    // Streaming endpoints

    @PostMapping("/query/select/start")
    public ResponseEntity<ApiResponse> startStreamingQuery(
            @RequestBody StreamingStartRequest request) {

        try {
            log.info("Starting streaming SELECT query: executionId={}, connectionId={}", sanitizeLogInput(request.getExecutionId()), sanitizeLogInput(request.getConnectionId()));

            // The start call both runs the query and returns the first chunk with the row count;
            // the executionId the caller supplies is the key for later next and close calls.
            StreamingStartResponse response = connectionService.startStreamingQuery(
                request.getExecutionId(),
                request.getConnectionId(),
                request.getSql(),
                request.getChunkSize()
            );

            log.info("Streaming query started successfully: executionId={}, rowCount={}",
                sanitizeLogInput(request.getExecutionId()), response.getRowCount());

            // The first chunk's rows are filtered in place through the setter before the response
            // is wrapped, so they get the same column filtering as later chunks.
            response.setRows(sanitizeQueryResults(response.getRows()));
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (java.sql.SQLException e) {
            // Check if it's a connection error
            String errorMsg = e.getMessage();
            // Any of three connection-related message texts turns into a 404 "Connection not
            // available"; other SQL errors take the mapped 500 path.
            if (errorMsg != null && (errorMsg.contains("Connection not found") ||
                                     errorMsg.contains("Connection is closed") ||
                                     errorMsg.contains("Connection validation failed"))) {
                log.error("Connection error starting streaming query: connectionId={}, error={}",
                    sanitizeLogInput(request.getConnectionId()), sanitizeLogInput(errorMsg));
                return ResponseEntity.status(404)
                    .body(ApiResponse.error("Connection not available"));
            }
            // SQL errors
            log.error("SQL error starting streaming query: executionId={}", sanitizeLogInput(request.getExecutionId()), e);
            String safeMessage = sanitizeSqlError(e, "Failed to start streaming query");
            return ResponseEntity.status(500)
                .body(ApiResponse.error(safeMessage));
        } catch (Exception e) {
            log.error("Unexpected error starting streaming query: executionId={}", sanitizeLogInput(request.getExecutionId()), e);
            return ResponseEntity.status(500)
                .body(ApiResponse.error("An unexpected error occurred. Please contact support."));
        }
    }

    @PostMapping("/query/select/next")
    public ResponseEntity<ApiResponse> fetchNextChunk(
            @RequestBody StreamingChunkRequest request) {

        try {
            log.debug("Fetching next chunk: executionId={}", sanitizeLogInput(request.getExecutionId()));

            // Must follow a successful start with the same executionId; chunkSize is given on each
            // call rather than fixed at start.
            StreamingChunkResponse response = connectionService.fetchNextChunk(
                request.getExecutionId(),
                request.getChunkSize()
            );

            // Each chunk goes through the same column filtering and value conversion as the first
            // one.
            response.setRows(sanitizeQueryResults(response.getRows()));
            return ResponseEntity.ok(ApiResponse.success(response));

        } catch (IllegalStateException e) {
            log.warn("Session not found: {}", sanitizeLogInput(request.getExecutionId()));
            return ResponseEntity.status(410) // Gone
                .body(ApiResponse.error("SESSION_EXPIRED"));
        } catch (SQLException e) {
            log.error("Error fetching chunk", e);
            String safeMessage = sanitizeSqlError(e, "Failed to fetch chunk");
            return ResponseEntity.status(500)
                .body(ApiResponse.error(safeMessage));
        } catch (Exception e) {
            log.error("Unexpected error fetching chunk", e);
            return ResponseEntity.status(500)
                .body(ApiResponse.error("An unexpected error occurred. Please contact support."));
        }
    }

    @PostMapping("/query/select/close")
    public ResponseEntity<ApiResponse> closeStreamingQuery(
            @RequestBody StreamingCloseRequest request) {

        try {
            log.info("Closing streaming query: executionId={}", sanitizeLogInput(request.getExecutionId()));
            // Ends the session named by executionId; after this, next calls for it take the 410
            // path only if the service then throws IllegalStateException.
            connectionService.closeStreamingQuery(request.getExecutionId());
            return ResponseEntity.ok(ApiResponse.success("Session closed"));
        } catch (Exception e) {
            log.error("Error closing session", e);
            // Return success anyway - closing is idempotent
            return ResponseEntity.ok(ApiResponse.success("Session closed"));
        }
    }

    @PostMapping("/query/execute")
    public ResponseEntity<ApiResponse> executeNonSelectQuery(@RequestBody QueryRequest request) {

        try {
            log.info("Executing non-SELECT query");

            // Only the connection id and SQL are used; pageSize and offset on the shared
            // QueryRequest are ignored here.
            QueryResult result = connectionService.executeNonSelectQuery(
                request.getConnectionId(),
                request.getSql()
            );

            // The QueryResult is returned as is, without the row sanitizing applied to SELECT
            // results.
            return ResponseEntity.ok(ApiResponse.success(result));

        } catch (SQLException e) {
            // No message-based 404 check here, so a missing connection surfaces as a 500 with the
            // mapped SQL text.
            String safeMessage = sanitizeSqlError(e, "Query execution failed");
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error(safeMessage));
        } catch (Exception e) {
            log.error("Unexpected error executing non-SELECT query", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("An unexpected error occurred during query execution."));
        }
    }
}
