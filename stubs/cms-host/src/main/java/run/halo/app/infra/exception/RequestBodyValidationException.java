// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra.exception;

import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.validation.Errors;
import org.springframework.web.server.ResponseStatusException;

/** A 400 answer that names every rejected field of a request body. */
public class RequestBodyValidationException extends ResponseStatusException {

    private final Errors errors;

    public RequestBodyValidationException(Errors errors) {
        super(HttpStatus.BAD_REQUEST, errors.getAllErrors().stream()
            .map(error -> error instanceof org.springframework.validation.FieldError field
                ? field.getField() + ": " + field.getDefaultMessage()
                : error.getDefaultMessage())
            .collect(Collectors.joining("; ")));
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
