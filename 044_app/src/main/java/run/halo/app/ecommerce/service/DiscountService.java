package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.util.List;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.DiscountResponse;

/**
 * Order discounts: found by code or automatically, recorded on orders and given back on cancel.
 */
public interface DiscountService {

    /**
     * The discount for a sale subtotal: the one with the given code (an unknown or unusable code
     * is an error), or without a code the best automatic one; empty when none applies.
     */
    Mono<DiscountResponse> resolveDiscount(@Nullable String code, @Nullable Long customerId,
        BigDecimal saleSubtotal, List<CalculateResult.ItemPriceDetail> itemDetails);

    Mono<Void> recordUsage(Long discountId, Long customerId, Long orderId,
        BigDecimal discountAmount);

    Mono<Void> restoreUsage(Long orderId);

    Mono<DiscountResponse> getDiscountForOrder(Long orderId);
}
