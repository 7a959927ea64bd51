// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra.exception;

import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.web.ErrorResponse;
import org.springframework.web.server.ServerWebExchange;

public final class Exceptions {

    private Exceptions() {
    }

    /**
     * An error response for the throwable: its own status and detail when it carries them (the
     * detail resolved through the message source when it names a message code), else the default
     * status with the throwable's message.
     */
    public static ErrorResponse createErrorResponse(Throwable throwable, HttpStatus defaultStatus,
        ServerWebExchange exchange, MessageSource messageSource) {
        if (throwable instanceof ErrorResponse errorResponse) {
            var locale = exchange.getLocaleContext().getLocale();
            var body = errorResponse.updateAndGetBody(messageSource,
                locale == null ? java.util.Locale.getDefault() : locale);
            return ErrorResponse.builder(throwable, errorResponse.getStatusCode(),
                    body.getDetail() == null ? String.valueOf(throwable.getMessage())
                        : body.getDetail())
                .build();
        }
        return ErrorResponse.create(throwable, defaultStatus, String.valueOf(throwable.getMessage()));
    }
}
