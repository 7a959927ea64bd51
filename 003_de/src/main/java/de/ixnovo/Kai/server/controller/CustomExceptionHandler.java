/*
 * Turns exceptions that escape the controllers into ErrorResponse bodies. Authentication failures
 * whose cause is a ServiceException get 401 Unauthorized; other authentication failures and every
 * other exception get 500. Both handlers unwrap the cause with B2Utils.getCause and build the body
 * in createErrorResponse. That method collects the detail entries of a ServiceException and logs
 * any other cause through B2Protocol.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

/**
 * Rest exception handler for all {@link Exception}s that are not already translated to a http error code.
 */
@RestControllerAdvice
public class CustomExceptionHandler {

    @ExceptionHandler(AuthenticationException.class)
    public final ResponseEntity<ErrorResponse> handleAuthenticationException(
            AuthenticationException ex, WebRequest request
    ) {
        // The status depends on the unwrapped cause, not on the AuthenticationException itself.
        Throwable target = B2Utils.getCause(ex);
        ErrorResponse errorResponse = createErrorResponse(target);
        return new ResponseEntity<>(
                errorResponse,
                (target instanceof ServiceException) ? HttpStatus.UNAUTHORIZED : HttpStatus.INTERNAL_SERVER_ERROR
        );
    }

    /**
     * Error handler for {@link HttpStatus#INTERNAL_SERVER_ERROR} conditions.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResponse> handleAllUncaughtException(Exception ex, WebRequest request) {
        // The more specific AuthenticationException handler takes precedence, so this handler
        // covers every other exception type.
        return new ResponseEntity<>(
                createErrorResponse(B2Utils.getCause(ex)),
                HttpStatus.INTERNAL_SERVER_ERROR
        );
    }

    private ErrorResponse createErrorResponse(Throwable t) {
        // getCause is applied again to a throwable the callers have already unwrapped, and the
        // result is used for the type checks and the message.
        Throwable cause = B2Utils.getCause(t);
        Map<String, String> details = new LinkedHashMap<>();
        if (cause instanceof ServiceException se) {
            // Each exception-data entry becomes one detail. Without a source, the entry's message
            // is the key and the outer throwable's message is the value; otherwise the source text
            // is the key. The LinkedHashMap keeps insertion order, and a repeated key keeps only
            // the last value.
            se.getExceptionData().forEach(ed -> {
                if (ed.getSource() == null) {
                    details.put(ed.getMessage(), t.getMessage());
                } else {
                    details.put(ed.getSource().toString(), ed.getMessage());
                }
            });
        } else {
            // Only non-service causes are logged here; ServiceException details go to the client
            // without logging.
            B2Protocol.getInstance().error(cause);
        }
        // When the cause is a NullPointerException or its message is null or blank, the text is
        // built from the outer throwable's toString plus the first stack frame, if there is one.
        // This keeps the response from carrying an empty message.
        if (cause instanceof NullPointerException || cause.getMessage() == null || cause.getMessage().trim().length() == 0) {
            return new ErrorResponse(
                    t.toString() + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0].toString() : ""),
                    cause.getClass().getSimpleName(),
                    details);
        } else {
            return new ErrorResponse(
                    cause.getMessage(),
                    cause.getClass().getSimpleName(),
                    details);
        }
    }
}
