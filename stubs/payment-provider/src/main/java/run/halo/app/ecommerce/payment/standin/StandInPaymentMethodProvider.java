// Stand-in for a payment gateway (no real gateway): every payment stays unpaid.
package run.halo.app.ecommerce.payment.standin;

import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.PaymentProvider;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.payment.PaymentCallbackContext;
import run.halo.app.ecommerce.payment.PaymentInitiateContext;
import run.halo.app.ecommerce.payment.PaymentMethodProvider;
import run.halo.app.ecommerce.payment.PaymentQueryContext;

/**
 * Serves payment methods of provider MANUAL: starting a payment answers the notify URL the
 * gateway would call, and every callback or query answers "unpaid" (the session stays pending).
 * Only test code may switch {@link #paid} on.
 */
@Component
public class StandInPaymentMethodProvider implements PaymentMethodProvider {

    /** Test-only switch: when true, callbacks and queries answer "paid". */
    static volatile boolean paid;

    @Override
    public PaymentProvider getProvider() {
        return PaymentProvider.MANUAL;
    }

    @Override
    public Mono<Map<String, Object>> initiatePayment(PaymentInitiateContext context,
        ServerWebExchange exchange) {
        return Mono.just(Map.of("type", "notify", "notifyUrl", context.notifyUrl(),
            "amount", context.amount()));
    }

    @Override
    public Mono<ServerResponse> handleCallback(PaymentCallbackContext context,
        ServerWebExchange exchange) {
        answer(context.session());
        return ServerResponse.ok().contentType(MediaType.TEXT_PLAIN)
            .bodyValue(context.session().getStatus().name());
    }

    @Override
    public Mono<Void> reconcilePayment(PaymentQueryContext context) {
        return Mono.fromRunnable(() -> answer(context.session()));
    }

    private static void answer(PaymentSession session) {
        session.setStatus(paid ? PaymentSession.PaymentSessionStatus.SUCCESS
            : PaymentSession.PaymentSessionStatus.PENDING);
    }
}
