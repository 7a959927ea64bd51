package com.db2.service.service;

import com.db2.service.model.QueryCategory;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Service for categorizing SQL queries to determine caching strategy
 * Follows Single Responsibility Principle: Only handles query categorization
 * 
 * Query Categories:
 * - SMALL_SELECT / LARGE_SELECT: Data retrieval queries
 * - DML: INSERT/UPDATE/DELETE/MERGE (triggers cache invalidation)
 * - DDL: CREATE/ALTER/DROP/TRUNCATE/RENAME (triggers cache invalidation)
 * - METADATA: SYSCAT queries (long-term caching)
 * - AGGREGATION: COUNT/SUM/AVG/MIN/MAX queries (short-term caching)
 * - VOLATILE: Time-sensitive/random queries (no caching)
 */
@Service
public class QueryCategorizationService {

    private static final Logger log = LoggerFactory.getLogger(QueryCategorizationService.class);

    // Regex patterns for query categorization
    private static final Pattern SYSCAT_PATTERN = Pattern.compile(
            "\\bSYSCAT\\.", Pattern.CASE_INSENSITIVE);
    
    /**
     * Whitespace is allowed before the parenthesis, so "COUNT (*)" matches; a column named e.g.
     * MAX_ID does not, because "(" must follow.
     */
    private static final Pattern AGGREGATION_PATTERN = Pattern.compile(
            "\\b(COUNT|SUM|AVG|MIN|MAX)\\s*\\(", Pattern.CASE_INSENSITIVE);
    
    /**
     * Needs a literal digit count; FETCH FIRST ROW ONLY or LIMIT ? with a parameter does not match
     * and the query falls to LARGE_SELECT.
     */
    private static final Pattern ROW_LIMIT_PATTERN = Pattern.compile(
            "\\b(FETCH\\s+FIRST|LIMIT|TOP)\\s+\\d+", Pattern.CASE_INSENSITIVE);
    
    /**
     * Anchored at the start, so a query opening with a parenthesis or a leading SQL comment falls
     * through to UNKNOWN.
     */
    private static final Pattern SELECT_PATTERN = Pattern.compile(
            "^\\s*(WITH|SELECT)\\b", Pattern.CASE_INSENSITIVE);
    
    /**
     * Only the leading keyword counts; a WITH ... INSERT statement matches SELECT_PATTERN instead
     * and is treated as a read.
     */
    private static final Pattern DML_PATTERN = Pattern.compile(
            "^\\s*(INSERT|UPDATE|DELETE|MERGE)\\b", Pattern.CASE_INSENSITIVE);
    
    private static final Pattern DDL_PATTERN = Pattern.compile(
            "^\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME)\\b", Pattern.CASE_INSENSITIVE);
    
    /**
     * Unanchored, so a match inside a string literal or comment also counts, e.g. SELECT 'NOW('
     * FROM T is VOLATILE.
     */
    private static final Pattern VOLATILE_PATTERN = Pattern.compile(
            "\\b(CURRENT\\s+(TIMESTAMP|DATE|TIME)\\b|NOW\\s*\\(|RAND\\s*\\(|RANDOM\\s*\\(|UUID\\s*\\(|NEWID\\s*\\(|FOR\\s+UPDATE\\b)", 
            Pattern.CASE_INSENSITIVE);

    /**
     * Categorize a SQL query based on its structure and content
     * Order matters: Check most specific patterns first
     * 
     * @param sql The SQL query to categorize
     * @return QueryCategory enum indicating query type
     */
    public QueryCategory categorizeQuery(String sql) {
        // Blank input returns UNKNOWN before any pattern runs, so the public methods below accept
        // null.
        if (sql == null || sql.trim().isEmpty()) {
            log.warn("[QueryCategorization] Empty or null query provided");
            return QueryCategory.UNKNOWN;
        }

        String normalizedSql = sql.trim();
        // Only the first 100 characters are logged; Math.min keeps substring in bounds for shorter
        // queries.
        log.debug("[QueryCategorization] Analyzing query: {}", 
            sanitizeForLog(normalizedSql.substring(0, Math.min(100, normalizedSql.length()))));

        // Check 1: DDL - Schema modifications (CREATE, ALTER, DROP, TRUNCATE, RENAME)
        if (DDL_PATTERN.matcher(normalizedSql).find()) {
            log.info("[QueryCategorization]  DDL - Schema modification query");
            return QueryCategory.DDL;
        }

        // Check 2: DML - Data modifications (INSERT, UPDATE, DELETE, MERGE)
        if (DML_PATTERN.matcher(normalizedSql).find()) {
            log.info("[QueryCategorization]  DML - Data modification query");
            return QueryCategory.DML;
        }

        // Check 3: VOLATILE - Time-sensitive or random queries (highest priority after DDL/DML)
        if (VOLATILE_PATTERN.matcher(normalizedSql).find()) {
            log.info("[QueryCategorization]  VOLATILE - Contains time-sensitive/random functions");
            return QueryCategory.VOLATILE;
        }

        // Check 4: SELECT queries - Subdivide based on content
        if (SELECT_PATTERN.matcher(normalizedSql).find()) {
            return categorizeSelectQuery(normalizedSql);
        }

        // Default: UNKNOWN
        log.warn("[QueryCategorization] UNKNOWN - Could not categorize query type");
        return QueryCategory.UNKNOWN;
    }

    /**
     * Categorize SELECT queries into METADATA, AGGREGATION, SMALL_SELECT, or LARGE_SELECT
     */
    private QueryCategory categorizeSelectQuery(String sql) {
        // Check 1: Metadata queries on SYSCAT tables (long-lived)
        if (SYSCAT_PATTERN.matcher(sql).find()) {
            log.info("[QueryCategorization] METADATA - SYSCAT query (highly cacheable, 10 min TTL)");
            return QueryCategory.METADATA;
        }

        // Check 2: Aggregation queries (summary data)
        if (AGGREGATION_PATTERN.matcher(sql).find()) {
            log.info("[QueryCategorization] AGGREGATION - Contains aggregate functions (cacheable, 5 min TTL)");
            return QueryCategory.AGGREGATION;
        }

        // Check 3: Small result sets (row limits)
        if (ROW_LIMIT_PATTERN.matcher(sql).find()) {
            log.info("[QueryCategorization] SMALL_SELECT - Has row limit (cacheable, 5 min TTL)");
            return QueryCategory.SMALL_SELECT;
        }

        // Default: Large result SELECT (paginated, only page 1 cached)
        log.info("[QueryCategorization] LARGE_SELECT - No row limit (page 1 cacheable only)");
        return QueryCategory.LARGE_SELECT;
    }

    /**
     * Check if a query is cacheable based on its category
     * 
     * @param sql The SQL query to check
     * @return true if query result should be cached
     */
    public boolean isCacheable(String sql) {
        // Each public method recategorizes from scratch; callers needing several answers for one
        // query run the regexes several times.
        QueryCategory category = categorizeQuery(sql);
        boolean cacheable = category.isCacheable();
        
        log.debug("[QueryCategorization] Cacheable: {} (category: {})", cacheable, category);
        return cacheable;
    }

    /**
     * Check if query triggers cache invalidation
     * 
     * @param sql The SQL query to check
     * @return true if query should trigger cache invalidation
     */
    public boolean triggersInvalidation(String sql) {
        QueryCategory category = categorizeQuery(sql);
        boolean triggers = category.triggersInvalidation();
        
        if (triggers) {
            log.info("[QueryCategorization] Cache invalidation triggered by {} query", category);
        }
        
        return triggers;
    }

    /**
     * Get the appropriate cache name for a query category
     * 
     * @param sql The SQL query
     * @return Cache name or null if not cacheable
     */
    public String getCacheName(String sql) {
        QueryCategory category = categorizeQuery(sql);
        // May be null for categories without a cache; callers must handle that.
        String cacheName = category.getCacheName();
        
        if (cacheName != null) {
            log.debug("[QueryCategorization] Cache name: {}", cacheName);
        }
        
        return cacheName;
    }

    /**
     * Check if query is likely to return small result set
     * 
     * @param sql The SQL query
     * @return true for METADATA, AGGREGATION and SMALL_SELECT queries
     */
    public boolean isLikelySmallResult(String sql) {
        QueryCategory category = categorizeQuery(sql);
        // LARGE_SELECT, VOLATILE, DML, DDL and UNKNOWN all give false here.
        return category == QueryCategory.METADATA 
            || category == QueryCategory.AGGREGATION 
            || category == QueryCategory.SMALL_SELECT;
    }

    /**
     * Sanitize query string for logging (replace newlines with spaces)
     */
    private String sanitizeForLog(String sql) {
        if (sql == null) return "null";
        // Newlines become spaces so one query logs as one line.
        return sql.replaceAll("[\r\n]", " ");
    }
}
