/*
 * Holds the sizing used by an export: how many rows the source fetches per round trip, how many
 * inserts go into one batch, and a commit frequency, along with flags recording whether the table
 * has LOBs. forTableType picks one of three tiers from those flags, and custom sets the three
 * sizes directly while keeping the LOB flags false and the memory threshold at its default.
 * DatabaseExportService reads the fetch size for its source statement and the batch size as its
 * flush threshold.
 */
package com.db2.service.export;

import com.db2.service.constants.Db2ServiceConstants;

public class ExportConfiguration {
    private int fetchSize = Db2ServiceConstants.EXPORT_DEFAULT_FETCH_SIZE;
    private int batchSize = Db2ServiceConstants.EXPORT_DEFAULT_BATCH_SIZE;
    private int commitFrequency = Db2ServiceConstants.EXPORT_COMMIT_FREQUENCY;
    private long memoryThreshold = Db2ServiceConstants.EXPORT_LOB_MEMORY_THRESHOLD; // 10MB
    private boolean hasLobs = false;
    private boolean hasLargeLobs = false;
    
    /**
     * The large-LOB tier takes precedence over the plain LOB tier, so passing true for both gives
     * the large-LOB sizes and a commit frequency of 5.
     */
    public static ExportConfiguration forTableType(boolean hasLobs, boolean hasLargeLobs) {
        ExportConfiguration config = new ExportConfiguration();
        config.hasLobs = hasLobs;
        config.hasLargeLobs = hasLargeLobs;
        
        if (hasLargeLobs) {
            config.fetchSize = Db2ServiceConstants.EXPORT_LARGE_LOB_FETCH_SIZE;
            config.batchSize = Db2ServiceConstants.EXPORT_LARGE_LOB_BATCH_SIZE;
            config.commitFrequency = 5;
        } else if (hasLobs) {
            config.fetchSize = Db2ServiceConstants.EXPORT_LOB_FETCH_SIZE;
            config.batchSize = Db2ServiceConstants.EXPORT_LOB_BATCH_SIZE;
            config.commitFrequency = 100;
        } else {
            config.fetchSize = Db2ServiceConstants.EXPORT_DEFAULT_FETCH_SIZE;
            config.batchSize = Db2ServiceConstants.EXPORT_DEFAULT_BATCH_SIZE;
            config.commitFrequency = Db2ServiceConstants.EXPORT_COMMIT_FREQUENCY;
        }
        
        return config;
    }
    
    /**
     * No range checks are made; DatabaseExportService flushes once its pending count reaches
     * batchSize, so any value of 1 or less flushes after every row.
     */
    public static ExportConfiguration custom(int fetchSize, int batchSize, int commitFrequency) {
        ExportConfiguration config = new ExportConfiguration();
        config.fetchSize = fetchSize;
        config.batchSize = batchSize;
        config.commitFrequency = commitFrequency;
        return config;
    }
    
    public int getFetchSize() {
        return fetchSize;
    }
    
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }
    
    public int getBatchSize() {
        return batchSize;
    }
    
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
    
    public int getCommitFrequency() {
        return commitFrequency;
    }
    
    public void setCommitFrequency(int commitFrequency) {
        this.commitFrequency = commitFrequency;
    }
    
    public long getMemoryThreshold() {
        return memoryThreshold;
    }
    
    public void setMemoryThreshold(long memoryThreshold) {
        this.memoryThreshold = memoryThreshold;
    }
    
    public boolean hasLobs() {
        return hasLobs;
    }
    
    public void setHasLobs(boolean hasLobs) {
        this.hasLobs = hasLobs;
    }
    
    public boolean hasLargeLobs() {
        return hasLargeLobs;
    }
    
    public void setHasLargeLobs(boolean hasLargeLobs) {
        this.hasLargeLobs = hasLargeLobs;
    }
    
    @Override
    public String toString() {
        return String.format("ExportConfiguration{fetchSize=%d, batchSize=%d, commitFrequency=%d, hasLobs=%b, hasLargeLobs=%b}",
                fetchSize, batchSize, commitFrequency, hasLobs, hasLargeLobs);
    }
}
