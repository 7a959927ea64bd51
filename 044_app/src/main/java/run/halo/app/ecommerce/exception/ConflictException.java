package run.halo.app.ecommerce.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * A request that clashes with the stored state (HTTP 409).
 */
public class ConflictException extends ResponseStatusException {

    public ConflictException(String messageDetailCode, Object[] messageDetailArguments,
        String reason) {
        super(HttpStatus.CONFLICT, reason, null, messageDetailCode, messageDetailArguments);
    }
}
