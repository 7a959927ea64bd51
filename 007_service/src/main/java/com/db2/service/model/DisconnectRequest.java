package com.db2.service.model;

/**
 * Request model for closing a named connection.
 */
public class DisconnectRequest {

    private String connectionId;

    public String getConnectionId() { return connectionId; }
    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
}
