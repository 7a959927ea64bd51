/*
 * A ResponseStatusException that carries a reason, a cause and a message detail code with its
 * arguments; the shorter constructor passes HTTP 400 to the full one.
 */
package run.halo.app.sms.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * An SMS request that cannot be served; 400 unless another status is given.
 */
public class SmsError extends ResponseStatusException {

    public SmsError(String reason, Throwable cause, String messageDetailCode,
        Object[] messageDetailArguments) {
        this(reason, HttpStatus.BAD_REQUEST, cause, messageDetailCode, messageDetailArguments);
    }

    public SmsError(String reason, HttpStatus status, Throwable cause, String messageDetailCode,
        Object[] messageDetailArguments) {
        // The parent takes the status before the reason, the reverse of this constructor's order.
        super(status, reason, cause, messageDetailCode, messageDetailArguments);
    }
}
