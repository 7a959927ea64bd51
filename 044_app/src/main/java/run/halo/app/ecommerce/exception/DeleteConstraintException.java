package run.halo.app.ecommerce.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * A delete refused because other records still refer to the row (HTTP 409).
 */
public class DeleteConstraintException extends ResponseStatusException {

    public DeleteConstraintException() {
        super(HttpStatus.CONFLICT, "The record is still referenced and cannot be deleted", null,
            "problemDetail.ecommerce.deleteConstraint", null);
    }
}
