/*
 * JPA entity for one audit record. AuditServiceImpl copies an Event's type, actor and details into
 * it, stamps loggedAt and saves it through AuditRepository. It has only plain accessors, and id
 * has no setter.
 */
package com.galtaren.audit.domain;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.Instant;

/**
 * One stored audit row: the logged Event and when it was logged.
 */
@Entity
public class Audit {
    /**
     * Null until the row is first saved; the persistence provider then assigns the generated key.
     */
    @Id
    @GeneratedValue
    private Long id;
    private String type;
    private String actor;
    private String details;
    private Instant loggedAt;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Instant getLoggedAt() {
        return loggedAt;
    }

    public void setLoggedAt(Instant loggedAt) {
        this.loggedAt = loggedAt;
    }
}
