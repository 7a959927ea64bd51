package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.PaymentSessionConsoleResponse;

/**
 * Reads payment sessions.
 */
public interface PaymentSessionService {

    /**
     * The session with the code, when its order belongs to the customer.
     */
    Mono<PaymentSessionConsoleResponse> getPaymentSessionByCode(String sessionCode,
        Long customerId);

    Flux<PaymentSessionConsoleResponse> listByOrderId(Long orderId);
}
