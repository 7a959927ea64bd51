package run.halo.app.ecommerce.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * A request the shop refuses (HTTP 400); the code names the problem-detail message.
 */
public class BadRequestException extends ResponseStatusException {

    public BadRequestException(String reason) {
        super(HttpStatus.BAD_REQUEST, reason);
    }

    public BadRequestException(String messageDetailCode, Object[] messageDetailArguments,
        String reason) {
        super(HttpStatus.BAD_REQUEST, reason, null, messageDetailCode, messageDetailArguments);
    }
}
