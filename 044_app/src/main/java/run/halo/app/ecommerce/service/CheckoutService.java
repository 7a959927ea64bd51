package run.halo.app.ecommerce.service;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;

import org.jspecify.annotations.Nullable;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.PrepareCheckoutRequest;
import run.halo.app.ecommerce.util.SessionCarts;
import run.halo.app.infra.utils.JsonUtils;

/**
 * Interface for handling the checkout process.
 */
public interface CheckoutService {

    /**
     * Session attribute holding the checkout context serialized as JSON text.
     */
    String CHECKOUT_CONTEXT_SESSION_KEY = "CHECKOUT_CONTEXT";

    Mono<CalculateResult> calculate(CheckoutContext context);

    Mono<CalculateResult> calculate(CheckoutCalculateContext calculateContext);

    Mono<CheckoutContext> createContext(@Nullable Long customerId, PrepareCheckoutRequest checkoutRequest);

    /**
     * Builds a checkout context from the lines of the session cart.
     */
    Mono<CheckoutContext> createContextFromSessionCart(PrepareCheckoutRequest checkoutRequest,
        List<SessionCarts.Line> lines);

    Mono<Void> ensurePurchaseLimits(CheckoutContext checkoutContext);

    Mono<Void> cleanUpContext(ServerWebExchange exchange, CheckoutContext checkoutContext);

    /**
     * Gets the checkout context from the web session.
     *
     * @param session web session
     * @return checkout context or null if not exists
     */
    @Nullable
    static CheckoutContext getCheckoutContextFromSession(WebSession session) {
        // Non-string or blank attribute values are treated as absent and give null rather than an
        // error.
        return Optional.ofNullable(session.getAttribute(CHECKOUT_CONTEXT_SESSION_KEY))
            .filter(String.class::isInstance)
            .map(String.class::cast)
            .filter(StringUtils::hasText)
            .map(json -> JsonUtils.jsonToObject(json, CheckoutContext.class))
            .orElse(null);
    }

    /**
     * Saves the checkout context into the web session.
     *
     * @param session web session
     * @param context checkout context
     */
    static void saveCheckoutContextToSession(WebSession session, CheckoutContext context) {
        String json = JsonUtils.objectToJson(context);
        // Stores JSON rather than the object, matching what getCheckoutContextFromSession reads
        // back.
        session.getAttributes().put(CHECKOUT_CONTEXT_SESSION_KEY, json);
    }

    /**
     * Removes the checkout context from the web session.
     *
     * @param session web session
     */
    static void removeCheckoutContextFromSession(WebSession session) {
        session.getAttributes().remove(CHECKOUT_CONTEXT_SESSION_KEY);
    }

    /**
     * Inputs for a price calculation; customerId is null for guests.
     */
    @Builder
    record CheckoutCalculateContext(
        CheckoutContext checkoutContext,
        Map<Long, ProductVariant> productVariantMap,
        @Nullable Long customerId
    ) {

    }
}
