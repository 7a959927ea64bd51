/*
 * Maps a row of customer_coupons, one coupon held by one customer; status is AVAILABLE or USED,
 * and usedOrderId names the order that used it.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A coupon held by a customer; used by at most one order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("customer_coupons")
public class CustomerCoupon {

    @Id
    private Long id;

    private Long customerId;

    private Long couponId;

    private Status status;

    private Long usedOrderId;

    /**
     * Kept on each held coupon, so two customers holding the same coupon can have different expiry
     * times.
     */
    private Instant expireAt;

    private Instant createdAt;

    private Instant updatedAt;

    public enum Status {
        AVAILABLE,
        USED
    }
}
