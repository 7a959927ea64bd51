package run.halo.appstore.problem;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public final class AppStoreExceptions {

    private AppStoreExceptions() {
    }

    /**
     * A 400 problem whose detail message is looked up under the given code.
     */
    public static ResponseStatusException badRequest(String reason, String messageDetailCode) {
        return new ResponseStatusException(HttpStatus.BAD_REQUEST, reason, null,
            messageDetailCode, null) {
        };
    }
}
