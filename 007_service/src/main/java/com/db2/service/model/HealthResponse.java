package com.db2.service.model;

/**
 * Response model of the health check: a status and the number of open connections.
 */
public class HealthResponse {

    private final String status;
    private final int activeConnections;

    public HealthResponse(String status, int activeConnections) {
        this.status = status;
        this.activeConnections = activeConnections;
    }

    public String getStatus() { return status; }
    public int getActiveConnections() { return activeConnections; }
}
