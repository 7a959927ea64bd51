/*
 * Maps a row of coupon_usages, linking a coupon, the customer coupon, the customer and the order,
 * with the amount that use took off.
 */
package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A coupon applied to an order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("coupon_usages")
public class CouponUsage {

    @Id
    private Long id;

    private Long couponId;

    private Long customerCouponId;

    private Long customerId;

    private Long orderId;

    private BigDecimal discountAmount;

    private Instant createdAt;
}
