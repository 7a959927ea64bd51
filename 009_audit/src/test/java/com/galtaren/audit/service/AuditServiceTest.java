/*
 * Boots the audit application and checks that one logged event becomes exactly one stored row.
 * Every field must be copied, and an id and a time must be filled in.
 */
package com.galtaren.audit.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galtaren.audit.IntegralAuditServiceApplication;
import com.galtaren.audit.domain.Audit;
import com.galtaren.audit.dto.Event;
import com.galtaren.audit.repository.AuditRepository;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = IntegralAuditServiceApplication.class)
class AuditServiceTest {

    @Autowired
    AuditService auditService;

    @Autowired
    AuditRepository auditRepository;

    @Test
    void logEventStoresOneAuditRow() {
        auditService.logEvent(new Event("LOGIN", "alice", "from 127.0.0.1"));

        // Expecting exactly one row assumes the store starts empty; rows left by other tests or by
        // seed data would break the count.
        List<Audit> rows = auditRepository.findAll();
        assertEquals(1, rows.size());
        Audit row = rows.get(0);
        // A non-null id shows the row was really persisted, not just built.
        assertNotNull(row.getId());
        assertEquals("LOGIN", row.getType());
        assertEquals("alice", row.getActor());
        assertEquals("from 127.0.0.1", row.getDetails());
        assertNotNull(row.getLoggedAt());
    }
}
