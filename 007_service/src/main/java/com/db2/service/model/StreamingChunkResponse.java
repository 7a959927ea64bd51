package com.db2.service.model;

import java.util.List;
import java.util.Map;

/**
 * One chunk of a streaming SELECT: its rows, whether more follow, and the count of rows read so far.
 */
public class StreamingChunkResponse {

    private List<Map<String, Object>> rows;
    private boolean hasMore;
    private int currentPosition;

    public List<Map<String, Object>> getRows() { return rows; }
    public boolean isHasMore() { return hasMore; }
    public int getCurrentPosition() { return currentPosition; }

    public void setRows(List<Map<String, Object>> rows) { this.rows = rows; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
    public void setCurrentPosition(int currentPosition) { this.currentPosition = currentPosition; }
}
