/*
 * Declares the service contract: one logEvent operation that takes an Event and returns nothing.
 */
package com.galtaren.audit.service;

import com.galtaren.audit.dto.Event;

public interface AuditService {
    void logEvent(final Event event);
}
