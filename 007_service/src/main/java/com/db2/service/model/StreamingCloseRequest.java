package com.db2.service.model;

/**
 * Request model for closing a streaming session.
 */
public class StreamingCloseRequest {

    private String executionId;

    public String getExecutionId() { return executionId; }
    public void setExecutionId(String executionId) { this.executionId = executionId; }
}
