/*
 * Turns an Event into an Audit row and saves it; the repository comes in through constructor
 * injection.
 */
package com.galtaren.audit.service.impl;

import com.galtaren.audit.domain.Audit;
import com.galtaren.audit.dto.Event;
import com.galtaren.audit.repository.AuditRepository;
import com.galtaren.audit.service.AuditService;

import java.time.Instant;

import org.springframework.stereotype.Service;

@Service
public class AuditServiceImpl implements AuditService {

    private final AuditRepository auditRepository;

    public AuditServiceImpl(final AuditRepository auditRepository) {
        this.auditRepository = auditRepository;
    }

    @Override
    public void logEvent(final Event event) {
        // A null event fails here with NullPointerException before anything is saved. The log time
        // comes from the server clock, not from the caller.
        Audit audit = new Audit();
        audit.setType(event.getType());
        audit.setActor(event.getActor());
        audit.setDetails(event.getDetails());
        audit.setLoggedAt(Instant.now());
        auditRepository.save(audit);
    }
}
