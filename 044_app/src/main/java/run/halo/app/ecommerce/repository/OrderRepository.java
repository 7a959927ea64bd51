/*
 * Reads and conditionally updates order rows in a reactive R2DBC store. Lookups find an order by
 * id or order code, optionally also by customer and by a null deletedAt, and one read locks the
 * row for the caller's transaction. Status writes are conditional UPDATEs that return an
 * affected-row count, so a 0 tells callers the order was missing or had already moved on.
 */
package run.halo.app.ecommerce.repository;

import java.time.Instant;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.data.relational.core.sql.LockMode;
import org.springframework.data.relational.repository.Lock;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;

/**
 * Spring Data derives the query for each finder below from its method name, and each Mono
 * completes empty when no row matches.
 */
@Repository
public interface OrderRepository extends R2dbcRepository<Order, Long> {

    /**
     * FOR UPDATE write-locks the row until the surrounding transaction ends, so other lockers of
     * the same id wait; the lock only lasts beyond this statement inside a transaction.
     */
    @Lock(LockMode.PESSIMISTIC_WRITE)
    @Query("SELECT * FROM orders WHERE id = :orderId FOR UPDATE")
    Mono<Order> findByIdForUpdate(Long orderId);

    /**
     * Both columns must match, so an id that belongs to another customer yields empty rather than
     * that order.
     */
    Mono<Order> findByIdAndCustomerId(Long id, Long customerId);

    /**
     * Adds a deletedAt IS NULL condition, so rows with deletedAt set are not returned.
     */
    Mono<Order> findByIdAndCustomerIdAndDeletedAtIsNull(Long id, Long customerId);

    Mono<Order> findByOrderCode(String orderCode);

    Mono<Order> findByOrderCodeAndDeletedAtIsNull(String orderCode);

    Mono<Order> findByOrderCodeAndCustomerId(String orderCode, Long customerId);

    Mono<Order> findByOrderCodeAndCustomerIdAndDeletedAtIsNull(String orderCode, Long customerId);

    /**
     * Emits true or false rather than completing empty, and does not filter on deletedAt.
     */
    Mono<Boolean> existsByOrderCodeAndCustomerId(String orderCode, Long customerId);

    /**
     * Atomically update payment status only if currently in expected status.
     * Returns number of affected rows (0 if status changed or order not found).
     */
    @Modifying
    @Query("""
        UPDATE orders \
        SET payment_status = :status \
        WHERE id = :orderId \
        AND payment_status = :previousStatus \
        AND status = 'OPEN'\
        """)
    Mono<Integer> updatePaymentStatus(Long orderId, Order.OrderPaymentStatus status,
        Order.OrderPaymentStatus previousStatus);

    /**
     * Moves a PENDING, OPEN order to PAID and copies payable_amount into paid_amount in one
     * statement. When two calls race, the WHERE clause lets only one of them get 1 and the other
     * gets 0.
     */
    @Modifying
    @Query("""
        UPDATE orders \
        SET payment_status = 'PAID', \
        paid_at = :paidAt, \
        paid_amount = payable_amount \
        WHERE id = :orderId \
        AND payment_status = 'PENDING' \
        AND status = 'OPEN'\
        """)
    Mono<Integer> tryToMarkOrderAsPaid(Long orderId, Instant paidAt);

    /**
     * Atomically update fulfillment status only if currently in expected status.
     * Returns number of affected rows (0 if status changed or order not found).
     */
    @Modifying
    @Query("""
        UPDATE orders \
        SET fulfillment_status = :status \
        WHERE id = :orderId \
        AND fulfillment_status = :previousStatus\
        """)
    Mono<Integer> updateFulfillmentStatus(Long orderId, Order.OrderFulfillmentStatus status,
        Order.OrderFulfillmentStatus previousStatus);
}
