package com.db2.service.model;

import java.util.List;
import java.util.Map;

/**
 * Result of a non-SELECT statement: the rows of a result set it returned, if any, or the count of
 * affected rows.
 */
public class QueryResult {

    private List<String> columns;
    private List<Map<String, Object>> rows;
    private int rowCount;
    private String message;

    public List<String> getColumns() { return columns; }
    public List<Map<String, Object>> getRows() { return rows; }
    public int getRowCount() { return rowCount; }
    public String getMessage() { return message; }

    public void setColumns(List<String> columns) { this.columns = columns; }
    public void setRows(List<Map<String, Object>> rows) { this.rows = rows; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public void setMessage(String message) { this.message = message; }
}
