package run.halo.app.ecommerce.payment;

import java.util.Map;

import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.PaymentProvider;

/**
 * A payment gateway: one bean per {@link PaymentProvider}.
 */
public interface PaymentMethodProvider {

    PaymentProvider getProvider();

    /**
     * Starts the payment at the gateway; the answer (for example a redirect URL) goes to the
     * buyer.
     */
    Mono<Map<String, Object>> initiatePayment(PaymentInitiateContext context,
        ServerWebExchange exchange);

    /**
     * Reads the gateway's notification and sets the session status; the response goes back to
     * the gateway.
     */
    Mono<ServerResponse> handleCallback(PaymentCallbackContext context, ServerWebExchange exchange);

    /**
     * Asks the gateway for the payment's state and sets the session status.
     */
    Mono<Void> reconcilePayment(PaymentQueryContext context);
}
