package run.halo.app.ecommerce.model;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * A coupon applied to an order and what it took off.
 */
@Builder
public record CouponDetail(
    Long customerCouponId,
    String couponName,
    BigDecimal discountAmount) {
}
