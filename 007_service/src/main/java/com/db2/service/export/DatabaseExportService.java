/*
 * Copies every row of one table into another, possibly on a different pooled data source, by
 * streaming a forward-only SELECT and replaying each row through a batched, parameterised INSERT
 * on the target. Column metadata read from the result set decides, per column, whether a LOB
 * handler extracts and binds the value or a plain JDBC getter and setter pair is used. Batches are
 * committed on the target as they fill, and a final partial batch is committed after the last row.
 * The async variant runs the same export on a shared four-thread pool that shutdown() must stop.
 */
package com.db2.service.export;

import com.db2.service.constants.Db2ServiceConstants;
import com.db2.service.lob.JDBCContentBLOB;
import com.db2.service.lob.JDBCContentCLOB;
import com.db2.service.lob.JDBCContentValueHandler;
import com.db2.service.lob.JDBCContentXML;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseExportService {
    private static final Logger log = LoggerFactory.getLogger(DatabaseExportService.class);
    
    /**
     * The handler instances are shared by every export on this service, including those running
     * concurrently on the pool threads.
     */
    private final JDBCContentCLOB clobHandler;
    private final JDBCContentBLOB blobHandler;
    private final JDBCContentXML xmlHandler;
    private final ExecutorService exportExecutor;
    
    public DatabaseExportService() {
        this.clobHandler = new JDBCContentCLOB();
        this.blobHandler = new JDBCContentBLOB();
        this.xmlHandler = new JDBCContentXML();
        this.exportExecutor = Executors.newFixedThreadPool(4);
    }
    
    /**
     * Per-column plan built once per export; lobHandler is null whenever isLob is false.
     */
    public static class ColumnMetadata {
        public final String name;
        public final int type;
        public final boolean isLob;
        public final JDBCContentValueHandler lobHandler;
        
        public ColumnMetadata(String name, int type, boolean isLob, JDBCContentValueHandler lobHandler) {
            this.name = name;
            this.type = type;
            this.isLob = isLob;
            this.lobHandler = lobHandler;
        }
    }
    
    /**
     * Mutable tally filled by processRows and completed by exportTable; successCount counts only
     * statements the driver reported as executed.
     */
    public static class ExportResult {
        public long rowCount;
        public long successCount;
        public long elapsedMs;
        public boolean success;
        public String error;
        
        public Map<String, Object> toMap() {
            // LinkedHashMap keeps keys in insertion order, and the error key is present only when
            // an error message was recorded.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("rowCount", rowCount);
            map.put("successCount", successCount);
            map.put("elapsedMs", elapsedMs);
            map.put("success", success);
            if (error != null) {
                map.put("error", error);
            }
            return map;
        }
    }
    
    /**
     * Builds one ColumnMetadata per result-set column, in column order, so list index i-1 matches
     * JDBC column i and INSERT parameter i.
     */
    public List<ColumnMetadata> analyzeTableStructure(ResultSetMetaData metaData) throws SQLException {
        int columnCount = metaData.getColumnCount();
        List<ColumnMetadata> columns = new ArrayList<>(columnCount);
        
        for (int i = 1; i <= columnCount; i++) {
            String columnName = metaData.getColumnName(i);
            String columnTypeName = metaData.getColumnTypeName(i);
            int columnType = metaData.getColumnType(i);
            
            log.info("Column {}: name='{}', typeName='{}', typeCode={}", 
                i, columnName, columnTypeName, columnType);
            
            boolean isLob = false;
            JDBCContentValueHandler lobHandler = null;
            
            // Check the actual Java SQL type constant first
            if (columnType == Types.CLOB || columnType == Types.NCLOB) {
                isLob = true;
                lobHandler = clobHandler;
                log.info("Detected CLOB column: {}", columnName);
            } else if (columnType == 2009) { // Types.SQLXML constant value
                // Explicitly check XML type (SQLXML)
                isLob = true;
                lobHandler = xmlHandler;
                log.info("Detected XML column by type code: {}", columnName);
            } else if (columnType == Types.BLOB) {
                isLob = true;
                lobHandler = blobHandler;
                log.info("Detected BLOB column: {}", columnName);
            } else if (columnTypeName != null && 
                      columnTypeName.toUpperCase().contains("XML")) {
                // Fallback: check if type name contains "XML"
                isLob = true;
                lobHandler = xmlHandler;
                log.info("Detected XML column by type name: {} (typeName={})", 
                    columnName, columnTypeName);
            }
            
            columns.add(new ColumnMetadata(columnName, columnType, isLob, lobHandler));
        }
        
        log.info("Analyzed {} columns, found {} LOB columns", 
            columnCount, columns.stream().filter(c -> c.isLob).count());
        
        return columns;
    }
    
    /**
     * hasLargeLobs is passed as false here, so forTableType picks either the LOB tier (any LOB
     * column) or the default tier.
     */
    public ExportConfiguration determineConfiguration(List<ColumnMetadata> columns) {
        boolean hasLobs = columns.stream().anyMatch(col -> col.isLob);
        boolean hasLargeLobs = false;
        
        ExportConfiguration config = ExportConfiguration.forTableType(hasLobs, hasLargeLobs);
        log.info("Determined export configuration: {}", config);
        
        return config;
    }
    
    public ExportResult exportTable(
            HikariDataSource sourceDS, String sourceSchema, String sourceTable,
            HikariDataSource targetDS, String targetSchema, String targetTable,
            ExportConfiguration config, Consumer<Long> progressCallback) 
            throws SQLException, IOException {
        
        log.info("Starting export from {}.{} to {}.{} with config: {}", 
            sourceSchema, sourceTable, targetSchema, targetTable, config);
        
        ExportResult result = new ExportResult();
        long startTime = System.currentTimeMillis();
        
        // Schema and table names are quoted rather than bound, since JDBC parameters cannot stand
        // for identifiers.
        String selectSQL = String.format("SELECT * FROM %s.%s", 
            quoteIdentifier(sourceSchema), quoteIdentifier(sourceTable));
        
        try (Connection sourceConn = sourceDS.getConnection();
             Connection targetConn = targetDS.getConnection()) {
            
            // Reads need no transaction on the source, while the target runs in manual-commit mode
            // so processRows decides when rows become durable.
            sourceConn.setAutoCommit(true);
            targetConn.setAutoCommit(false);
            
            // A forward-only, read-only cursor plus the configured fetch size lets rows be
            // streamed rather than loaded whole.
            try (PreparedStatement sourceStmt = sourceConn.prepareStatement(
                    selectSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
                
                sourceStmt.setFetchSize(config.getFetchSize());
                
                try (ResultSet rs = sourceStmt.executeQuery()) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    // Target column list is taken from the source result set, so the target table
                    // must have columns with the same names.
                    List<ColumnMetadata> columns = analyzeTableStructure(metaData);
                    
                    String insertSQL = buildInsertStatement(targetSchema, targetTable, columns);
                    
                    try (PreparedStatement insertStmt = targetConn.prepareStatement(insertSQL)) {
                        // The returned result replaces the empty one created above, carrying
                        // rowCount and successCount from the copy.
                        result = processRows(rs, insertStmt, columns, config, targetConn, progressCallback);
                    }
                }
            }
            
            // Restores auto-commit before the connection goes back to the pool.
            targetConn.setAutoCommit(true);
            
        } catch (SQLException | IOException e) {
            // For SQL errors the vendor error code and SQLSTATE are logged along with the message;
            // the exception is then rethrown to the caller.
            if (e instanceof SQLException sqlEx) {
                // Extract DB2-specific error info
                log.error("Export failed: {} - SQLCODE={}, SQLSTATE={}", 
                    e.getMessage(), sqlEx.getErrorCode(), sqlEx.getSQLState(), e);
            } else {
                log.error("Export failed: {}", e.getMessage(), e);
            }
            result.success = false;
            result.error = e.getMessage();
            throw e;
        }
        
        // Elapsed time covers the whole copy, including connection acquisition and all batch
        // commits.
        result.elapsedMs = System.currentTimeMillis() - startTime;
        result.success = true;
        
        log.info("Export completed: {} rows in {}ms", result.successCount, result.elapsedMs);
        
        return result;
    }
    
    /**
     * Binds each source row into insertStmt, flushing and committing every config.getBatchSize()
     * rows; with batch size 3 and 7 rows, flushes happen after rows 3 and 6 and the last row is
     * flushed after the loop.
     */
    private ExportResult processRows(ResultSet rs, PreparedStatement insertStmt,
                                   List<ColumnMetadata> columns, ExportConfiguration config,
                                   Connection targetConn, Consumer<Long> progressCallback)
                                   throws SQLException, IOException {
        
        ExportResult result = new ExportResult();
        int batchCount = 0;
        // Reused for every row to collect the LOB values extracted for that row so they can be
        // released in the finally block.
        List<Object> lobContents = new ArrayList<>();
        
        while (rs.next()) {
            result.rowCount++;
            lobContents.clear();
            
            try {
                for (int i = 0; i < columns.size(); i++) {
                    ColumnMetadata col = columns.get(i);
                    int paramIndex = i + 1;
                    int rsIndex = i + 1;
                    
                    if (col.isLob) {
                        log.debug("Row {}, Column {}: Processing LOB column '{}' (type={})", 
                            result.rowCount, i, col.name, col.type);
                        // The LOB value is extracted first and then bound, and also kept in
                        // lobContents for release after the row.
                        Object lobContent = col.lobHandler.extractContent(rs, rsIndex);
                        lobContents.add(lobContent);
                        col.lobHandler.bindContent(insertStmt, paramIndex, lobContent);
                    } else {
                        // Use appropriate getter based on column type
                        if (col.type == Types.BINARY || col.type == Types.VARBINARY || col.type == Types.LONGVARBINARY) {
                            // Use getBytes() for binary types
                            byte[] bytes = rs.getBytes(rsIndex);
                            // wasNull() refers to the column just read, so the NULL branch is
                            // taken whether the driver signals SQL NULL by a null array or by the
                            // flag.
                            if (bytes != null && !rs.wasNull()) {
                                log.debug("Row {}, Column {}: Setting '{}' as bytes (type={}, length={})", 
                                    result.rowCount, i, col.name, col.type, bytes.length);
                                insertStmt.setBytes(paramIndex, bytes);
                            } else {
                                log.debug("Row {}, Column {}: Setting '{}' as NULL (type={})", 
                                    result.rowCount, i, col.name, col.type);
                                // setNull uses the source type code so the driver gets a typed
                                // NULL.
                                insertStmt.setNull(paramIndex, col.type);
                            }
                        } else {
                            // Use getObject() for other types
                            Object value = rs.getObject(rsIndex);
                            if (value != null && !rs.wasNull()) {
                                log.debug("Row {}, Column {}: Setting '{}' as object (type={}, valueClass={})", 
                                    result.rowCount, i, col.name, col.type, value.getClass().getName());
                                insertStmt.setObject(paramIndex, value);
                            } else {
                                log.debug("Row {}, Column {}: Setting '{}' as NULL (type={})", 
                                    result.rowCount, i, col.name, col.type);
                                insertStmt.setNull(paramIndex, col.type);
                            }
                        }
                    }
                }
                
                insertStmt.addBatch();
                batchCount++;
                
                if (batchCount >= config.getBatchSize()) {
                    int[] batchResults = insertStmt.executeBatch();
                    targetConn.commit();
                    
                    for (int batchResult : batchResults) {
                        // Non-negative counts and SUCCESS_NO_INFO count as one successful
                        // statement each; EXECUTE_FAILED entries are skipped.
                        if (batchResult >= 0 || batchResult == Statement.SUCCESS_NO_INFO) {
                            result.successCount++;
                        }
                    }
                    
                    batchCount = 0;
                    
                    // The callback fires only after a flush and only when the running success
                    // count is an exact multiple of the progress interval.
                    if (progressCallback != null && result.successCount % Db2ServiceConstants.EXPORT_PROGRESS_INTERVAL == 0) {
                        progressCallback.accept(result.successCount);
                    }
                }
                
            } catch (SQLException e) {
                log.error("Error processing row {}: {}", result.rowCount, e.getMessage());
                log.error("SQL State: {}, Error Code: {}", e.getSQLState(), e.getErrorCode());
                
                // Log column details for debugging
                log.error("Column details at time of error:");
                for (int j = 0; j < columns.size(); j++) {
                    ColumnMetadata col = columns.get(j);
                    log.error("  Column {}: name='{}', type={}, isLob={}", 
                        j, col.name, col.type, col.isLob);
                }
                
                throw e;
            } finally {
                for (Object lobContent : lobContents) {
                    if (lobContent != null) {
                        if (lobContent instanceof JDBCContentCLOB.ClobContent) {
                            clobHandler.releaseContent(lobContent);
                        } else if (lobContent instanceof JDBCContentBLOB.BlobContent) {
                            blobHandler.releaseContent(lobContent);
                        } else if (lobContent instanceof JDBCContentXML.XmlContent) {
                            xmlHandler.releaseContent(lobContent);
                        }
                    }
                }
            }
        }
        
        // Flushes the remainder when the row count is not a multiple of the batch size; with zero
        // rows nothing is executed and successCount stays 0.
        if (batchCount > 0) {
            int[] batchResults = insertStmt.executeBatch();
            targetConn.commit();
            
            for (int batchResult : batchResults) {
                if (batchResult >= 0 || batchResult == Statement.SUCCESS_NO_INFO) {
                    result.successCount++;
                }
            }
        }
        
        return result;
    }
    
    /**
     * With schema S, table T and columns ID and DOC this yields INSERT INTO "S"."T" ("ID", "DOC")
     * VALUES (?, ?), one placeholder per column in metadata order.
     */
    private String buildInsertStatement(String schema, String table, 
                                      List<ColumnMetadata> columns) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(quoteIdentifier(schema))
           .append(".").append(quoteIdentifier(table)).append(" (");
        
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(quoteIdentifier(columns.get(i).name));
        }
        
        sql.append(") VALUES (");
        
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append("?");
        }
        
        sql.append(")");
        return sql.toString();
    }
    
    /**
     * Wraps a name in double quotes, so its case is kept as given; a name such as my"tab becomes
     * "my""tab", and a null name becomes the quoted text null through string concatenation.
     */
    private String quoteIdentifier(String identifier) {
        // Embedded double quotes are doubled so the name cannot end the quoted identifier
        String escaped = identifier == null ? null : identifier.replace("\"", "\"\"");
        return "\"" + escaped + "\"";
    }
    
    /**
     * Any Exception thrown by exportTable is logged and turned into a failed ExportResult, so the
     * Future completes normally with success false rather than throwing.
     */
    public Future<ExportResult> exportTableAsync(
            HikariDataSource sourceDS, String sourceSchema, String sourceTable,
            HikariDataSource targetDS, String targetSchema, String targetTable,
            ExportConfiguration config, Consumer<Long> progressCallback) {
        
        return exportExecutor.submit(() -> {
            try {
                return exportTable(sourceDS, sourceSchema, sourceTable, 
                                 targetDS, targetSchema, targetTable, 
                                 config, progressCallback);
            } catch (Exception e) {
                log.error("Async export failed: {}", e.getMessage(), e);
                ExportResult result = new ExportResult();
                result.success = false;
                result.error = e.getMessage();
                return result;
            }
        });
    }
    
    /**
     * Stops accepting new exports, waits up to 60 seconds for running ones, then interrupts them;
     * an interrupt while waiting forces shutdown and re-sets the thread's interrupt flag.
     */
    public void shutdown() {
        exportExecutor.shutdown();
        try {
            if (!exportExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                exportExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            exportExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
