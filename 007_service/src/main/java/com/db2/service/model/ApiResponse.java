/*
 * Builds the JSON body that the REST endpoints send back. Callers can only use the static
 * factories, because the class has no setters. A success response carries either a message or
 * data, and an error response carries only its text.
 */
package com.db2.service.model;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response body of the REST endpoints: a success flag with a message, a data payload or an error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiResponse {

    private boolean success;
    private String message;
    private Object data;
    private String error;

    public static ApiResponse success(String message) {
        ApiResponse r = new ApiResponse();
        r.success = true;
        r.message = message;
        return r;
    }

    public static ApiResponse success(Object data) {
        ApiResponse r = new ApiResponse();
        r.success = true;
        r.data = data;
        return r;
    }

    public static ApiResponse successRows(List<Map<String, Object>> rows) {
        // The cast picks the data overload, so the rows go into data and not into message.
        return success((Object) rows);
    }

    /**
     * success keeps its default of false. Because of NON_NULL, the body then holds only success
     * and error.
     */
    public static ApiResponse error(String error) {
        ApiResponse r = new ApiResponse();
        r.error = error;
        return r;
    }

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public Object getData() { return data; }
    public String getError() { return error; }
}
