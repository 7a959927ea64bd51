package run.halo.app.ecommerce.service.impl;

import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;

/**
 * Validates subscription plan purchase limits and the one-subscription-per-customer rule.
 */
@Component
@RequiredArgsConstructor
class SubscriptionPurchaseLimitValidator {

    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionRepository subscriptionRepository;
    private final SubscriptionPolicyResolver policyResolver;

    /**
     * Checks a purchase against plan quantity bounds and the single-subscription rule.
     *
     * @param customerId account id, or {@code null} for guest checkout
     */
    public Mono<Void> validate(@Nullable Long customerId, Long productVariantId,
        Integer quantity) {
        // Purchases of variants with no plan produce an empty target and pass with no checks.
        var variantIds = Set.of(productVariantId);
        return targetOf(variantIds)
            .flatMap(target -> checkSingleSubscription(customerId, target)
                .then(check(quantity, target)));
    }

    /**
     * Resolves the single subscription plan the purchase targets, if any.
     */
    private Mono<PurchaseTarget> targetOf(Set<Long> variantIds) {
        return planRepository.findByVariantIdIn(variantIds)
            .next()
            .map(plan -> new PurchaseTarget(displayName(plan.getName(), plan.getId()),
                limit(plan.getMinQuantity(), 1), limit(plan.getMaxQuantity(), 1),
                plan.getProductId()));
    }

    /**
     * Rejects a new subscription when the customer already holds a live subscription on the same
     * product and the product enforces a single active subscription per customer. Skipped for guest
     * checkout (nothing to match against) and for products that allow multiple subscriptions.
     */
    private Mono<Void> checkSingleSubscription(@Nullable Long customerId,
        PurchaseTarget target) {
        if (customerId == null) {
            return Mono.empty();
        }
        var productId = target.productId();
        // Assumed to emit a value; if it completes empty, the rule is skipped and the purchase
        // passes.
        return policyResolver.singleSubscription(productId)
            .flatMap(single -> {
                if (!single) {
                    return Mono.empty();
                }
                return subscriptionRepository.findByCustomerIdAndProductId(customerId, productId)
                    .filter(Subscription::isLive)
                    .hasElements()
                    .flatMap(holdsLive -> {
                        if (!holdsLive) {
                            return Mono.empty();
                        }
                        return Mono.error(new BadRequestException(
                            "problemDetail.ecommerce.subscription.alreadySubscribed",
                            new Object[] {productId},
                            "Customer " + customerId + " already holds a live subscription on"
                                + " product " + productId
                                + ", which allows only one subscription per customer"
                        ));
                    });
            });
    }

    private static Mono<Void> check(Integer quantity, PurchaseTarget target) {
        // Both bounds are inclusive; a null quantity is always rejected. For min 1 and max 3,
        // quantities 1, 2 and 3 pass and 0 or 4 fail.
        if (quantity != null && quantity >= target.min() && quantity <= target.max()) {
            return Mono.empty();
        }
        return Mono.error(new BadRequestException(
            "problemDetail.ecommerce.subscription.plan.quantityOutOfRange",
            new Object[] {target.name(), target.min(), target.max()},
            "The quantity of \"" + target.name() + "\" must be between " + target.min()
                + " and " + target.max()
        ));
    }

    private static int limit(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the plan name, falling back to {@code #id} when the plan has no name.
     */
    private static String displayName(String name, Long id) {
        // Gives the error message a readable label, for example "#42" for an unnamed plan with id
        // 42.
        return name == null ? "#" + id : name;
    }

    /**
     * The subscription plan a purchase targets, carrying the quantity limits it should
     * report against.
     *
     * @param productId the product id, used to resolve the per-product subscription policy
     */
    private record PurchaseTarget(String name, int min, int max, Long productId) {
    }
}
