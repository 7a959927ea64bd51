/*
 * Holds the tuning values for one export: fetch size, batch size, commit frequency, a memory
 * threshold and two LOB flags. Instances come from forTableType, which picks sizes from the LOB
 * flags, or from custom, which takes sizes directly, and every value can be changed later through
 * the setters.
 */
package com.db2.service.export;

public class ExportConfiguration {
    /**
     * The field defaults match the no-LOB tier of forTableType.
     */
    private int fetchSize = 1000;
    private int batchSize = 1000;
    private int commitFrequency = 1000;
    private long memoryThreshold = 10 * 1024 * 1024; // 10MB
    private boolean hasLobs = false;
    private boolean hasLargeLobs = false;
    
    /**
     * The large-LOB flag wins over hasLobs: (true, any) gives fetch 10, batch 5, commit 5; (false,
     * true) gives 100, 20, 100; (false, false) gives 1000 each.
     */
    public static ExportConfiguration forTableType(boolean hasLobs, boolean hasLargeLobs) {
        ExportConfiguration config = new ExportConfiguration();
        config.hasLobs = hasLobs;
        config.hasLargeLobs = hasLargeLobs;
        
        if (hasLargeLobs) {
            config.fetchSize = 10;
            config.batchSize = 5;
            config.commitFrequency = 5;
        } else if (hasLobs) {
            config.fetchSize = 100;
            config.batchSize = 20;
            config.commitFrequency = 100;
        } else {
            config.fetchSize = 1000;
            config.batchSize = 1000;
            config.commitFrequency = 1000;
        }
        
        return config;
    }
    
    /**
     * Leaves both LOB flags false and the memory threshold at its 10 MB default; the sizes are
     * stored without any range check.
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
