/*
 * Declares the subscription rules for checkout: validating verified cart items for a user,
 * rejecting guest purchases, and resolving adjustments.
 */
package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.VerifiedCheckoutItem;

public interface SubscriptionCheckoutService {

    /**
     * Two maps keyed by Long: replacement prices, and subscription metadata for order items.
     */
    record CheckoutAdjustments(
        Map<Long, BigDecimal> adjustedPrices,
        Map<Long, OrderItem.SubscriptionMetadata> metadata
    ) {
    }

    Mono<Void> validateCartLines(
        List<VerifiedCheckoutItem> verifiedItems,
        Long userId
    );

    Mono<Void> rejectGuestPurchase(List<VerifiedCheckoutItem> verifiedItems);

    Mono<CheckoutAdjustments> resolveAdjustments(
        CheckoutContext checkoutContext,
        Long userId
    );
}
