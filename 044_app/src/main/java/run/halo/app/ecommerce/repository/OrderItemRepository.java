/*
 * Reactive R2DBC access to order_items: lookups by order, a purchase query that joins orders, and
 * a conditional counter update for fulfilment. incrementFulfilledQuantity adds in a single UPDATE
 * whose WHERE clause rejects overshoot; with quantity 5, fulfilled 3 and incrementBy 3, the sum is
 * 6 > 5, so 0 rows change and the count stays 3.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.OrderItem;

@Repository
public interface OrderItemRepository extends R2dbcRepository<OrderItem, Long> {

    Flux<OrderItem> findAllByOrderId(Long orderId);

    Flux<OrderItem> findAllByOrderIdIn(Collection<Long> orderIds);

    Flux<OrderItem> findAllByOrderIdAndIdIn(Long orderId, Collection<Long> ids);

    /**
     * Counts an item as purchased only when its order is not CANCELLED and not soft-deleted.
     * Orders in any other status still match, and payment_status is not checked.
     */
    @Query("""
        SELECT oi.* \
        FROM order_items oi \
        INNER JOIN orders o ON o.id = oi.order_id \
        WHERE o.customer_id = :customerId \
        AND oi.product_variant_id = :productVariantId \
        AND o.status <> 'CANCELLED' \
        AND o.deleted_at IS NULL \
        """)
    Flux<OrderItem> findAllPurchasedByCustomerIdAndProductVariantId(Long customerId,
        Long productVariantId);

    /**
     * Atomically increment fulfilled quantity for a given order item.
     * Only increments when there's enough available quantity.
     */
    @Modifying
    @Query("""
        UPDATE order_items \
        SET fulfilled_quantity = fulfilled_quantity + :incrementBy \
        WHERE id = :id \
        AND (fulfilled_quantity + :incrementBy) <= quantity\
        """)
    Mono<Integer> incrementFulfilledQuantity(Long id, Integer incrementBy);
}
