/*
 * Holds a query's first page together with what produced it: the SQL, connection id, schema,
 * category, timing and whether LOB columns were present. It is filled through setters and read
 * back through its columns, rows and count. getEstimatedSizeBytes gives a rough memory figure from
 * the row values alone.
 */
package com.db2.service.model;

import java.util.List;
import java.util.Map;

/**
 * First page of a query's result as kept in the query cache.
 */
public class CachedQueryResult {

    private long executionTimeMs;
    private List<String> columns;
    private List<Map<String, Object>> rows;
    /**
     * Set separately by the caller and not derived from rows, so it can differ from rows.size().
     */
    private int rowCount;
    private String query;
    private String connectionId;
    private String schema;
    private QueryCategory category;
    private boolean containsLobColumns;

    /**
     * A rough size: two bytes per character of each value's text, plus 16 bytes a cell.
     */
    public long getEstimatedSizeBytes() {
        long size = 0;
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                for (Object value : row.values()) {
                    // For example, a row holding null and "abc" counts (16 + 0) + (16 + 2 * 3) =
                    // 38. Numbers and dates count by the length of their String.valueOf text, and
                    // column names are not counted.
                    size += 16 + (value == null ? 0 : 2L * String.valueOf(value).length());
                }
            }
        }
        return size;
    }

    public List<String> getColumns() { return columns; }
    public List<Map<String, Object>> getRows() { return rows; }
    public int getRowCount() { return rowCount; }

    public void setExecutionTimeMs(long executionTimeMs) { this.executionTimeMs = executionTimeMs; }
    public void setColumns(List<String> columns) { this.columns = columns; }
    public void setRows(List<Map<String, Object>> rows) { this.rows = rows; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public void setQuery(String query) { this.query = query; }
    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
    public void setSchema(String schema) { this.schema = schema; }
    public void setCategory(QueryCategory category) { this.category = category; }
    public void setContainsLobColumns(boolean containsLobColumns) { this.containsLobColumns = containsLobColumns; }
}
