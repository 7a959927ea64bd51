package run.halo.app.ecommerce.util;

import java.util.function.Consumer;

import org.springframework.core.ResolvableType;
import org.springframework.validation.DataBinder;
import org.springframework.web.bind.support.WebExchangeDataBinder;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.infra.exception.RequestBodyValidationException;

/**
 * Builds an object (a record too) from a request's form and query parameters and validates it,
 * or reads a request body that must be present.
 */
public final class BindUtils {

    private BindUtils() {
    }

    /**
     * Binding or validation errors fail with {@link RequestBodyValidationException}.
     */
    public static <T> Mono<T> bindAndValidate(Class<T> type, Consumer<DataBinder> customizer,
        ServerWebExchange exchange) {
        var binder = new WebExchangeDataBinder(null);
        binder.setTargetType(ResolvableType.forClass(type));
        customizer.accept(binder);
        return binder.construct(exchange)
            .then(Mono.defer(() -> {
                var result = binder.getBindingResult();
                if (binder.getTarget() != null) {
                    binder.validate();
                }
                if (result.hasErrors()) {
                    return Mono.error(new RequestBodyValidationException(result));
                }
                return Mono.just(type.cast(binder.getTarget()));
            }));
    }

    /**
     * Reads the body as the given type. An empty body fails with {@link BadRequestException}
     * ("Request body is required"), so the handler answers 400 instead of completing without a
     * response.
     */
    public static <T> Mono<T> requiredBody(ServerRequest request, Class<T> type) {
        return request.bodyToMono(type)
            .switchIfEmpty(Mono.error(() -> new BadRequestException("Request body is required")));
    }
}
