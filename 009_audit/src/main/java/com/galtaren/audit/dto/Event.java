/*
 * Carries the type, actor and details of one occurrence to AuditServiceImpl.logEvent. That method
 * copies them into a stored Audit and adds the time itself, so the event holds no timestamp.
 */
package com.galtaren.audit.dto;

/**
 * One thing that happened, as callers hand it to AuditService.logEvent.
 */
public class Event {
    private String type;
    private String actor;
    private String details;

    /**
     * Lets an event be built empty and then filled through the setters.
     */
    public Event() {
    }

    public Event(String type, String actor, String details) {
        this.type = type;
        this.actor = actor;
        this.details = details;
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
}
