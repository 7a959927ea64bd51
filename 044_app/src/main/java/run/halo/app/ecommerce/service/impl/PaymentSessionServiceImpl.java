/*
 * Reads payment sessions together with their order for display. Both lookups load the order,
 * because toResponse takes the order id and code from it, and getPaymentSessionByCode also uses
 * the order to check ownership.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.model.PaymentSessionConsoleResponse;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.PaymentSessionRepository;
import run.halo.app.ecommerce.service.PaymentSessionService;

@Service
@RequiredArgsConstructor
class PaymentSessionServiceImpl implements PaymentSessionService {

    private final PaymentSessionRepository paymentSessionRepository;

    private final OrderRepository orderRepository;

    @Override
    public Mono<PaymentSessionConsoleResponse> getPaymentSessionByCode(String sessionCode,
        Long customerId) {
        // The result is empty when the session code is unknown, when its order is missing, or when
        // the order's customer id differs from the one given.
        return paymentSessionRepository.findBySessionCode(sessionCode)
            .flatMap(session -> orderRepository.findById(session.getOrderId())
                .filter(order -> Objects.equals(order.getCustomerId(), customerId))
                .map(order -> toResponse(session, order)));
    }

    @Override
    public Flux<PaymentSessionConsoleResponse> listByOrderId(Long orderId) {
        // The result is empty when the order does not exist. Otherwise its sessions come back
        // newest first, by descending id.
        return orderRepository.findById(orderId)
            .flatMapMany(order -> paymentSessionRepository.findByOrderIdOrderByIdDesc(orderId)
                .map(session -> toResponse(session, order)));
    }

    /**
     * The order id and code come from the order, and every other field comes from the session.
     */
    private static PaymentSessionConsoleResponse toResponse(PaymentSession session, Order order) {
        return PaymentSessionConsoleResponse.builder()
            .id(session.getId())
            .sessionCode(session.getSessionCode())
            .orderId(order.getId())
            .orderCode(order.getOrderCode())
            .paymentMethodId(session.getPaymentMethodId())
            .amount(session.getAmount())
            .status(session.getStatus())
            .gatewayTradeNo(session.getGatewayTradeNo())
            .paidAt(session.getPaidAt())
            .expireAt(session.getExpireAt())
            .createdAt(session.getCreatedAt())
            .build();
    }
}
