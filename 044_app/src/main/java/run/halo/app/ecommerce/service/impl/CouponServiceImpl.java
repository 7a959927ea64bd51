/*
 * Prices coupons at checkout, then later marks them used or gives them back. resolveCoupons walks
 * the customer's held coupons in the given order, sharing two result lists and a running remaining
 * amount across its steps. recordUsage ties each applied coupon to an order and writes a usage row
 * with its discount, and restoreUsage undoes both for an order. Each held coupon points at the
 * coupon definition whose rules and amount are read.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.CouponUsage;
import run.halo.app.ecommerce.entity.CustomerCoupon;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.CouponDetail;
import run.halo.app.ecommerce.repository.CouponRepository;
import run.halo.app.ecommerce.repository.CouponUsageRepository;
import run.halo.app.ecommerce.repository.CustomerCouponRepository;
import run.halo.app.ecommerce.service.CouponService;

@Service
@RequiredArgsConstructor
class CouponServiceImpl implements CouponService {

    private final CouponRepository couponRepository;

    private final CustomerCouponRepository customerCouponRepository;

    private final CouponUsageRepository couponUsageRepository;

    /**
     * Coupons are applied in the given order, each on what the previous ones left; an unavailable,
     * expired or non-combinable coupon, or one whose minimum is not met, is rejected.
     */
    @Override
    public Mono<CouponResolution> resolveCoupons(List<Long> customerCouponIds,
        BigDecimal saleSubtotal, List<CalculateResult.ItemPriceDetail> itemDetails,
        boolean hasOrderDiscount) {
        var applied = new ArrayList<CouponDetail>();
        var rejected = new ArrayList<CouponDetail>();
        // A one-element array lets the lambdas update the running amount while the variable itself
        // stays effectively final. concatMap keeps these updates in order, one coupon at a time.
        var remaining = new BigDecimal[] {saleSubtotal};
        // distinct drops repeated ids, so a coupon named twice is priced once.
        return Flux.fromIterable(customerCouponIds)
            .distinct()
            .concatMap(id -> customerCouponRepository.findById(id)
                .flatMap(held -> couponRepository.findById(held.getCouponId())
                    .map(coupon -> {
                        // The minimum is checked against the full saleSubtotal, not against what
                        // earlier coupons left, and expireAt itself already counts as expired. A
                        // held coupon or coupon row that is not found yields empty, so its id
                        // lands in neither list.
                        var usable = held.getStatus() == CustomerCoupon.Status.AVAILABLE
                            && Boolean.TRUE.equals(coupon.getEnabled())
                            && (held.getExpireAt() == null
                            || Instant.now().isBefore(held.getExpireAt()))
                            && (!hasOrderDiscount
                            || Boolean.TRUE.equals(coupon.getCombinableWithDiscount()))
                            && (coupon.getMinSubtotal() == null
                            || saleSubtotal.compareTo(coupon.getMinSubtotal()) >= 0);
                        // Only a usable coupon gets an amount, worked out from its type and value
                        // on what remains; a fixed 5 on a subtotal of 20 leaves 15 for the next
                        // coupon. A rejected coupon is listed with zero.
                        var amount = usable ? DiscountAmounts.of(coupon.getAmountType(),
                            coupon.getAmountValue(), remaining[0]) : BigDecimal.ZERO;
                        var detail = CouponDetail.builder()
                            .customerCouponId(id)
                            .couponName(coupon.getName())
                            .discountAmount(amount)
                            .build();
                        if (usable) {
                            remaining[0] = remaining[0].subtract(amount);
                            applied.add(detail);
                        } else {
                            rejected.add(detail);
                        }
                        return detail;
                    })))
            .then(Mono.fromSupplier(() -> new CouponResolution(applied, rejected)));
    }

    @Override
    public Mono<Void> recordUsage(List<CouponDetail> appliedCoupons, Long orderId,
        boolean hasOrderDiscount) {
        // Null or empty completes at once without touching the store.
        if (appliedCoupons == null || appliedCoupons.isEmpty()) {
            return Mono.empty();
        }
        return Flux.fromIterable(appliedCoupons)
            .concatMap(detail -> customerCouponRepository.findById(detail.customerCouponId())
                .flatMap(held -> {
                    // A held coupon that is no longer found is skipped; otherwise it is marked
                    // used before its usage row is saved.
                    held.setStatus(CustomerCoupon.Status.USED);
                    held.setUsedOrderId(orderId);
                    held.setUpdatedAt(Instant.now());
                    return customerCouponRepository.save(held)
                        .then(couponUsageRepository.save(CouponUsage.builder()
                            .couponId(held.getCouponId())
                            .customerCouponId(held.getId())
                            .customerId(held.getCustomerId())
                            .orderId(orderId)
                            .discountAmount(detail.discountAmount())
                            .createdAt(Instant.now())
                            .build()));
                }))
            .then();
    }

    @Override
    public Mono<Void> restoreUsage(Long orderId) {
        // Every coupon held for the order returns to AVAILABLE first; thenMany then deletes the
        // order's usage rows only after all of those saves finish.
        return customerCouponRepository.findByUsedOrderId(orderId)
            .concatMap(held -> {
                held.setStatus(CustomerCoupon.Status.AVAILABLE);
                held.setUsedOrderId(null);
                held.setUpdatedAt(Instant.now());
                return customerCouponRepository.save(held);
            })
            .thenMany(couponUsageRepository.findByOrderId(orderId))
            .concatMap(couponUsageRepository::delete)
            .then();
    }
}
