/*
 * Carries the inputs of a streaming SELECT. The execution id chosen here is the key that later
 * chunk, LOB, cancel and close calls use.
 */
package com.db2.service.model;

/**
 * Request model for starting a streaming SELECT.
 */
public class StreamingStartRequest {

    private String executionId;
    private String connectionId;
    private String sql;
    /**
     * A value of zero or less selects 100 rows; larger values are capped at MAX_PAGE_SIZE.
     */
    private int chunkSize;

    public String getExecutionId() { return executionId; }
    public String getConnectionId() { return connectionId; }
    public String getSql() { return sql; }
    public int getChunkSize() { return chunkSize; }

    public void setExecutionId(String executionId) { this.executionId = executionId; }
    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
    public void setSql(String sql) { this.sql = sql; }
    public void setChunkSize(int chunkSize) { this.chunkSize = chunkSize; }
}
