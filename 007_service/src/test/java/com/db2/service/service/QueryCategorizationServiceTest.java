/*
 * Checks that categorizeQuery applies its rules in a fixed order, so a query matching several
 * rules gets the earliest one. It also checks which statements isCacheable and
 * triggersInvalidation accept.
 */
package com.db2.service.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.db2.service.model.QueryCategory;

import org.junit.jupiter.api.Test;

class QueryCategorizationServiceTest {

    private final QueryCategorizationService service = new QueryCategorizationService();

    @Test
    void categoriesFollowTheRulesInOrder() {
        // A SYSCAT query reading CURRENT TIMESTAMP is VOLATILE, not METADATA, so the volatile rule
        // wins. Leading spaces and lower case still give DDL.
        assertEquals(QueryCategory.VOLATILE, service.categorizeQuery("SELECT CURRENT TIMESTAMP FROM SYSCAT.TABLES"));
        assertEquals(QueryCategory.DDL, service.categorizeQuery("  drop table t"));
        assertEquals(QueryCategory.DML, service.categorizeQuery("UPDATE t SET a = 1"));
        assertEquals(QueryCategory.METADATA, service.categorizeQuery("select count(*) from syscat.tables"));
        assertEquals(QueryCategory.AGGREGATION, service.categorizeQuery("SELECT MAX (id) FROM t"));
        assertEquals(QueryCategory.SMALL_SELECT, service.categorizeQuery("SELECT * FROM t FETCH FIRST 10 ROWS ONLY"));
        // max_id inside the CTE is not taken as MAX, and a WITH query without FETCH FIRST counts
        // as LARGE_SELECT.
        assertEquals(QueryCategory.LARGE_SELECT, service.categorizeQuery("WITH x AS (SELECT max_id FROM t) SELECT * FROM x"));
        assertEquals(QueryCategory.UNKNOWN, service.categorizeQuery("CALL proc()"));

        assertTrue(service.isCacheable("SELECT * FROM t"));
        assertFalse(service.isCacheable("SELECT RAND() FROM t"));
        assertTrue(service.triggersInvalidation("MERGE INTO t USING s ON 1=1"));
        // An UPDATE triggers invalidation even though it also contains CURRENT TIMESTAMP.
        assertTrue(service.triggersInvalidation("UPDATE t SET changed = CURRENT TIMESTAMP"));
        assertFalse(service.triggersInvalidation("SELECT 1 FROM t"));
    }
}
