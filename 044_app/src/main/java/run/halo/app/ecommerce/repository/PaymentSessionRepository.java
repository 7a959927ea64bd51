/*
 * Reactive access to payment sessions, looked up by session code, listed per order, or matched by
 * order, method and status.
 */
package run.halo.app.ecommerce.repository;


import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.PaymentSession;

@Repository
public interface PaymentSessionRepository extends R2dbcRepository<PaymentSession, Long> {

    Mono<PaymentSession> findBySessionCode(String sessionCode);

    /**
     * Sorted by descending id.
     */
    Flux<PaymentSession> findByOrderIdOrderByIdDesc(Long orderId);

    /**
     * findFirst returns a single session even when several match; empty when none does.
     */
    Mono<PaymentSession> findFirstByOrderIdAndPaymentMethodIdAndStatus(Long orderId,
        Long paymentMethodId, PaymentSession.PaymentSessionStatus status);
}
