/*
 * Builds a purchase quote for one product variant. It loads the first subscription plan linked to
 * the variant, then the variant itself. It then combines the product's subscription policy with
 * the customer's subscriptions on that product to decide trial eligibility and whether a live
 * subscription already applies. Quantity bounds come from the plan, defaulting to 1. If no plan,
 * variant or policy is found, the returned Mono completes empty instead of failing.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.SubscriptionLineQuoteService;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;
import run.halo.app.ecommerce.service.SubscriptionTrialPolicy;

/**
 * Quotes the subscription plan, quantity limits and trial eligibility for a product variant.
 */
@Service
@RequiredArgsConstructor
class SubscriptionLineQuoteServiceImpl implements SubscriptionLineQuoteService {

    private final SubscriptionPlanRepository planRepository;
    private final ProductVariantRepository variantRepository;
    private final SubscriptionRepository subscriptionRepository;
    private final SubscriptionPolicyResolver policyResolver;

    @Override
    public Mono<SubscriptionLineQuote> quote(@Nullable Long customerId, Long productVariantId) {
        // Only the first plan emitted for the variant is used, and a variant with no plan yields
        // an empty quote.
        return planRepository.findByVariantIdIn(Set.of(productVariantId))
            .next()
            .flatMap(plan -> variantRepository.findById(plan.getVariantId())
                .flatMap(variant -> planState(customerId, plan)
                    .map(state -> new SubscriptionLineQuote(plan, variant,
                        limit(plan.getMinQuantity()), limit(plan.getMaxQuantity()),
                        state.trialEligible(), state.activeSubscription()))));
    }

    private Mono<PlanState> planState(@Nullable Long customerId, SubscriptionPlan plan) {
        var policyMono = policyResolver.resolve(plan.getProductId());
        var subscriptionsMono = customerId == null
            ? Mono.just(List.<Subscription>of())
            : subscriptionRepository.findByCustomerIdAndProductId(customerId, plan.getProductId())
            .collectList();
        // zipWith needs both values, so an empty policy Mono makes the whole quote empty.
        return policyMono.zipWith(subscriptionsMono).map(tuple -> {
            var policy = tuple.getT1();
            var subscriptions = tuple.getT2();
            // Any subscription counts as history, whether live or not, while a guest always has
            // none.
            var hasHistory = !subscriptions.isEmpty();
            // Only an explicit FALSE skips the lookup. A null singleSubscription is treated like
            // true, so the current live subscription is reported.
            var activeSubscription =
                Boolean.FALSE.equals(policy.getSingleSubscription())
                    ? null
                    : Subscription.pickCurrent(subscriptions)
                    .filter(Subscription::isLive)
                    .orElse(null);
            // A customer who already holds a live subscription is never offered a trial.
            var trialEligible = activeSubscription == null
                && SubscriptionTrialPolicy.isTrialAllowed(plan, policy, hasHistory);
            return new PlanState(trialEligible, activeSubscription);
        });
    }

    private static int limit(@Nullable Integer value) {
        // Example: a plan with minQuantity null and maxQuantity 5 is quoted with limits 1 and 5.
        return value == null ? 1 : value;
    }

    private record PlanState(boolean trialEligible, @Nullable Subscription activeSubscription) {
    }
}
