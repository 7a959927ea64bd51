package com.db2.service.model;

import java.util.List;

/**
 * First chunk of a streaming SELECT, with the column names and type names of the result.
 */
public class StreamingStartResponse extends StreamingChunkResponse {

    private List<String> columns;
    private List<String> columnTypes;
    private int rowCount;

    public List<String> getColumns() { return columns; }
    public List<String> getColumnTypes() { return columnTypes; }
    public int getRowCount() { return rowCount; }

    public void setColumns(List<String> columns) { this.columns = columns; }
    public void setColumnTypes(List<String> columnTypes) { this.columnTypes = columnTypes; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
}
