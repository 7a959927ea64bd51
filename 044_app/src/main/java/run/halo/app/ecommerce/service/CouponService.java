package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.util.List;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.CouponDetail;

/**
 * Customer coupons applied at checkout.
 */
public interface CouponService {

    Mono<CouponResolution> resolveCoupons(List<Long> customerCouponIds, BigDecimal saleSubtotal,
        List<CalculateResult.ItemPriceDetail> itemDetails, boolean hasOrderDiscount);

    Mono<Void> recordUsage(List<CouponDetail> appliedCoupons, Long orderId,
        boolean hasOrderDiscount);

    Mono<Void> restoreUsage(Long orderId);

    /**
     * The coupons that apply, with their amounts, and those that do not.
     */
    record CouponResolution(List<CouponDetail> appliedCoupons,
                            List<CouponDetail> rejectedCoupons) {
    }
}
