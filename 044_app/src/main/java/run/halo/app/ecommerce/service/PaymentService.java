/*
 * Declares the reactive payment steps for orders: starting a payment, starting it again from an
 * existing session code, handling a provider's callback for a session, and syncing a session's
 * status for a customer. The three initiatePayment overloads take the order in different forms: as
 * a code plus customer id, as a loaded Order, or as an Order together with its PaymentSession.
 */
package run.halo.app.ecommerce.service;

import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.model.PaymentInitiateRequest;
import run.halo.app.ecommerce.model.PaymentInitiateResponse;

/**
 * Paying orders through payment providers.
 */
public interface PaymentService {

    Mono<PaymentInitiateResponse> initiatePayment(String orderCode, Long customerId,
        PaymentInitiateRequest request, ServerWebExchange exchange);

    Mono<PaymentInitiateResponse> initiatePayment(Order order, PaymentInitiateRequest request,
        ServerWebExchange exchange);

    Mono<PaymentInitiateResponse> initiatePayment(Order order, PaymentSession session,
        PaymentInitiateRequest request, ServerWebExchange exchange);

    Mono<PaymentInitiateResponse> reinitiatePayment(String sessionCode, Long customerId,
        PaymentInitiateRequest request, ServerWebExchange exchange);

    Mono<ServerResponse> handlePaymentCallback(String sessionCode, ServerWebExchange exchange);

    Mono<Void> syncPaymentStatus(String sessionCode, Long customerId);
}
