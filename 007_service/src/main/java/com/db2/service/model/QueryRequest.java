/*
 * Mutable holder pairing a connection id with SQL text and optional paging values, exposed through
 * plain getters and setters.
 */
package com.db2.service.model;

/**
 * Request model for submitting a SQL query.
 */
public class QueryRequest {

    private String connectionId;
    private String sql;
    /**
     * Integer rather than int, so pageSize and offset stay null when never set.
     */
    private Integer pageSize;
    private Integer offset;

    public String getConnectionId() { return connectionId; }
    public String getSql() { return sql; }
    public Integer getPageSize() { return pageSize; }
    public Integer getOffset() { return offset; }

    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
    public void setSql(String sql) { this.sql = sql; }
    public void setPageSize(Integer pageSize) { this.pageSize = pageSize; }
    public void setOffset(Integer offset) { this.offset = offset; }
}
