/*
 * Holds the body returned to REST clients on errors: a message, the simple class name of the
 * exception and an ordered map of field-level details.
 */
package de.ixnovo.Kai.server.controller;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the object which will be delivered as the error response.
 */
public class ErrorResponse {

    private final String message;
    private final String exceptionClassname;
    private final Map<String, String> details;

    /**
     * A null details map becomes an empty one.
     */
    public ErrorResponse(String message, String exceptionClassname, Map<String, String> details) {
        this.message = message;
        this.exceptionClassname = exceptionClassname;
        // Copies details into its own LinkedHashMap, which keeps insertion order and leaves later
        // changes to the caller's map out of this object.
        this.details = new LinkedHashMap<>();
        if (details != null) {
            this.details.putAll(details);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getExceptionClassname() {
        return exceptionClassname;
    }

    public Map<String, String> getDetails() {
        // Callers get a read-only view, so they cannot change the details held here.
        return Collections.unmodifiableMap(details);
    }
}
