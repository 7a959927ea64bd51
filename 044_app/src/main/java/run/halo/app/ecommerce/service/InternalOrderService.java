package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.util.List;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;

/**
 * Internal order service for system operations.
 */
public interface InternalOrderService {

    /**
     * Creates an order for system-initiated operations.
     *
     * @param customerId the customer ID
     * @param sourceProductId the product ID
     * @param items the order items
     * @param totalAmount the total amount
     * @return the created order mono
     */
    Mono<Order> createInternalOrder(Long customerId, Long sourceProductId,
        List<OrderItem> items,
        BigDecimal totalAmount);

    /**
     * Cancels a pending order for system-initiated operations.
     *
     * @param orderId the order ID
     * @return whether the order was cancelled
     */
    Mono<Boolean> cancelPendingOrder(Long orderId);
}
