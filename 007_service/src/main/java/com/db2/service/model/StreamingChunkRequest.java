/*
 * Mutable holder naming an execution id and how many rows to stream next; chunkSize is a primitive
 * int, so it reads zero when never set.
 */
package com.db2.service.model;

/**
 * Request model for streaming a chunk of rows.
 */
public class StreamingChunkRequest {

    private String executionId;
    private int chunkSize;

    public String getExecutionId() { return executionId; }
    public void setExecutionId(String executionId) { this.executionId = executionId; }

    public int getChunkSize() { return chunkSize; }
    public void setChunkSize(int chunkSize) { this.chunkSize = chunkSize; }
}
