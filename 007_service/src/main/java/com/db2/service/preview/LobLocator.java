package com.db2.service.preview;

/**
 * Identifies a single LOB cell (execution, row, column) so its full content can be fetched later.
 * <p>
 * Immutable — no setters.
 */
public final class LobLocator {
    private final String executionId;
    private final int rowIndex;
    private final String columnName;

    /**
     * rowIndex is not checked; the three fields together identify one cell for a later fetch.
     */
    public LobLocator(String executionId, int rowIndex, String columnName) {
        this.executionId = executionId;
        this.rowIndex = rowIndex;
        this.columnName = columnName;
    }

    public String getExecutionId() { return executionId; }
    public int getRowIndex() { return rowIndex; }
    public String getColumnName() { return columnName; }

    @Override
    public String toString() {
        // Used only for logging and debugging; the string format is not parsed anywhere.
        return "LobLocator{" +
                "executionId='" + executionId + '\'' +
                ", rowIndex=" + rowIndex +
                ", columnName='" + columnName + '\'' +
                '}';
    }
}
