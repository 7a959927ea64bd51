package com.db2.service.model;

/**
 * Query classification categories for caching strategy.
 */
public enum QueryCategory {

    /**
     * Metadata queries (columns, tables, schemas).
     */
    METADATA,

    /**
     * Aggregation queries (COUNT, SUM, AVG, etc.).
     */
    AGGREGATION,

    /**
     * Small-result SELECT queries.
     */
    SMALL_SELECT,

    /**
     * Large-result SELECT queries.
     */
    LARGE_SELECT,

    /**
     * Data-modifying queries — invalidate caches.
     */
    DML,

    /**
     * Schema-changing queries — invalidate caches.
     */
    DDL,

    /**
     * Non-deterministic or special queries — no caching.
     */
    VOLATILE,

    /**
     * Unknown query type — no caching.
     */
    UNKNOWN;

    /**
     * Check if this category should be cached.
     */
    public boolean isCacheable() {
        // Every SELECT category is cacheable; DML, DDL, VOLATILE and UNKNOWN are not.
        return this == METADATA
            || this == AGGREGATION
            || this == SMALL_SELECT
            || this == LARGE_SELECT;
    }

    /**
     * Check if this category should invalidate caches.
     */
    public boolean triggersInvalidation() {
        // Only DML and DDL invalidate; VOLATILE and UNKNOWN are neither cached nor invalidating.
        return this == DML || this == DDL;
    }

    /**
     * Get the appropriate cache name for this category.
     */
    public String getCacheName() {
        // SMALL_SELECT and LARGE_SELECT share one cache; any category that is not cacheable
        // returns null, so callers must check for it.
        switch (this) {
            case METADATA:
                return "metadataCache";
            case AGGREGATION:
                return "aggregationCache";
            case SMALL_SELECT:
            case LARGE_SELECT:
                return "queryCache";
            default:
                return null;
        }
    }
}
