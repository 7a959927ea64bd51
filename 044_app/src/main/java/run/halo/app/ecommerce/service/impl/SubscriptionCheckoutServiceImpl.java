/*
 * Enforces subscription rules at checkout. validateCartLines adds up quantities per product
 * variant and runs the purchase-limit validator for each variant, one at a time.
 * rejectGuestPurchase fails when any cart variant has a subscription plan. resolveAdjustments
 * loads the plans for the cart's variants and tags each plan's variant with "PURCHASE" metadata.
 * Where a trial is allowed, it replaces that variant's price with the trial price and switches the
 * fee type to "TRIAL". For a signed-in customer, each plan's policy and subscription history
 * decide the trial, and a live current subscription under a single-subscription policy fails the
 * checkout.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.OrderItem.SubscriptionMetadata;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionPolicy;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.VerifiedCheckoutItem;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.SubscriptionCheckoutService;
import run.halo.app.ecommerce.service.SubscriptionOrderItemMetadata;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;
import run.halo.app.ecommerce.service.SubscriptionTrialPolicy;

@Service
@RequiredArgsConstructor
public class SubscriptionCheckoutServiceImpl implements SubscriptionCheckoutService {

    private final SubscriptionPlanRepository planRepository;

    private final SubscriptionRepository subscriptionRepository;

    private final SubscriptionPurchaseLimitValidator purchaseLimitValidator;

    private final SubscriptionPolicyResolver policyResolver;

    @Override
    public Mono<Void> validateCartLines(List<VerifiedCheckoutItem> items, Long customerId) {
        // The TreeMap merges repeated lines of one variant and keeps variant ids in ascending
        // order, so validation runs in a stable order. For example, two lines of variant 7 with
        // quantities 2 and null become 7 -> 2, because a null quantity counts as zero.
        var variantQuantities = new TreeMap<Long, Integer>();
        items.forEach(item -> variantQuantities.merge(item.getProductVariantId(),
            item.getQuantity() == null ? 0 : item.getQuantity(), Integer::sum));
        // concatMap validates one variant at a time, and the first error stops the remaining
        // validations.
        return Flux.fromIterable(variantQuantities.entrySet())
            .concatMap(entry -> purchaseLimitValidator.validate(customerId, entry.getKey(), entry.getValue()))
            .then();
    }

    @Override
    public Mono<Void> rejectGuestPurchase(List<VerifiedCheckoutItem> items) {
        var variantIds = items.stream()
            .map(VerifiedCheckoutItem::getProductVariantId)
            .distinct()
            .toList();
        // A cart with no variant ids skips the plan lookup and passes.
        if (variantIds.isEmpty()) {
            return Mono.empty();
        }
        // One matching plan is enough to reject the guest.
        return planRepository.findByVariantIdIn(variantIds).hasElements()
            .flatMap(hasPlan -> hasPlan
                ? Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.checkout.subscriptionRequiresAuthentication", null,
                "Subscription products require a signed-in customer."))
                : Mono.empty());
    }

    /**
     * The full list serves two uses: whether it is empty tells if the customer has history, and
     * Subscription.pickCurrent chooses the current subscription from it.
     */
    private Mono<List<Subscription>> subscriptionsByCustomerAndProduct(
        Long customerId, Long productId) {
        return subscriptionRepository
            .findByCustomerIdAndProductId(customerId, productId)
            .collectList();
    }

    @Override
    public Mono<SubscriptionCheckoutService.CheckoutAdjustments> resolveAdjustments(CheckoutContext context, Long customerId) {
        List<VerifiedCheckoutItem> items = context.getItems();
        // Both maps are keyed by variant id and filled in place while the plans are processed.
        // concatMap handles plans one at a time, so writes to the plain HashMaps never overlap.
        var adjustedPrices = new HashMap<Long, BigDecimal>();
        var metadata = new HashMap<Long, SubscriptionMetadata>();

        List<Long> variantIds = items.stream()
            .map(VerifiedCheckoutItem::getProductVariantId)
            .distinct()
            .toList();

        return planRepository
            .findByVariantIdIn(variantIds)
            .collectList()
            .flatMap(plans -> {
                // When no cart variant has a plan, both maps come back empty and every price stays
                // as it is.
                if (plans.isEmpty()) {
                    return Mono.just(new CheckoutAdjustments(adjustedPrices, metadata));
                }
                // Metadata has to exist before trial pricing runs, because applyTrialPrice only
                // changes the fee type of an entry that is already in the map.
                putPurchaseMetadata(plans, metadata);
                // A guest gets a default policy that holds only the product id, and is treated as
                // having no history.
                if (customerId == null) {
                    applyTrialPrices(plans, adjustedPrices, metadata);
                    return Mono.just(new CheckoutAdjustments(adjustedPrices, metadata));
                }
                return Flux.fromIterable(plans)
                    .concatMap(plan -> Mono.zip(
                        policyResolver.resolve(plan.getProductId()),
                        subscriptionsByCustomerAndProduct(customerId, plan.getProductId()))
                        .flatMap(planState -> {
                            SubscriptionPolicy policy = planState.getT1();
                            List<Subscription> subscriptions = planState.getT2();
                            boolean hasHistory = !subscriptions.isEmpty();
                            // Only an explicit FALSE counts as a multi-subscription policy. A null
                            // value follows the single-subscription path below.
                            if (Boolean.FALSE.equals(policy.getSingleSubscription())) {
                                applyTrialPrice(plan, policy, hasHistory, adjustedPrices, metadata);
                                return Mono.<Void>empty();
                            }
                            Optional<Subscription> existing = Subscription.pickCurrent(subscriptions);
                            // When no current subscription is picked, the trial check is told
                            // there is no history, whatever the list holds.
                            if (existing.isEmpty()) {
                                applyTrialPrice(plan, policy, false, adjustedPrices, metadata);
                                return Mono.<Void>empty();
                            }
                            Subscription subscription = existing.get();
                            // A current subscription that is not live permits a new purchase, with
                            // the trial checked against the real history.
                            if (!subscription.isLive()) {
                                applyTrialPrice(plan, policy, hasHistory, adjustedPrices, metadata);
                                return Mono.<Void>empty();
                            }
                            // The error stops concatMap, so later plans are not processed and no
                            // adjustments are returned.
                            return Mono.<Void>error(alreadySubscribed(plan, subscription));
                        }))
                    .then(Mono.just(new CheckoutAdjustments(adjustedPrices, metadata)));
            });
    }

    /**
     * The subscription id goes in as the message argument for the localized text. The fallback
     * text also names the product.
     */
    private static BadRequestException alreadySubscribed(SubscriptionPlan plan, Subscription subscription) {
        return new BadRequestException("problemDetail.ecommerce.subscription.alreadySubscribed",
            new Object[]{subscription.getId()},
            "Subscription %d is already live for product %d; change or renew it from the subscription page"
                .formatted(subscription.getId(), plan.getProductId()));
    }

    /**
     * Writes one entry per plan. If two plans share a variant id, the later plan's entry replaces
     * the earlier one.
     */
    private static void putPurchaseMetadata(List<SubscriptionPlan> plans,
                                            Map<Long, SubscriptionMetadata> metadata) {
        for (SubscriptionPlan plan : plans) {
            metadata.put(plan.getVariantId(),
                SubscriptionOrderItemMetadata.plan("PURCHASE", plan));
        }
    }

    private static void applyTrialPrices(List<SubscriptionPlan> plans,
                                         Map<Long, BigDecimal> adjustedPrices,
                                         Map<Long, SubscriptionMetadata> metadata) {
        for (SubscriptionPlan plan : plans) {
            applyTrialPrice(plan, defaultPolicy(plan.getProductId()), false, adjustedPrices, metadata);
        }
    }

    /**
     * When the trial is not allowed, both maps are left unchanged, so the variant keeps its
     * regular price and the "PURCHASE" fee type.
     */
    private static void applyTrialPrice(SubscriptionPlan plan,
                                        SubscriptionPolicy policy,
                                        boolean hasHistory,
                                        Map<Long, BigDecimal> adjustedPrices,
                                        Map<Long, SubscriptionMetadata> metadata) {
        if (!SubscriptionTrialPolicy.isTrialAllowed(plan, policy, hasHistory)) {
            return;
        }
        // A plan with no trial price makes the trial free, at a price of zero.
        BigDecimal trialPrice = plan.getTrialPrice() == null ? BigDecimal.ZERO : plan.getTrialPrice();
        adjustedPrices.put(plan.getVariantId(), trialPrice);
        SubscriptionMetadata planMetadata = metadata.get(plan.getVariantId());
        // The null check covers a variant with no metadata entry. In that case the price still
        // changes but no fee type is set.
        if (planMetadata != null) {
            planMetadata.setFeeType("TRIAL");
        }
    }

    private static SubscriptionPolicy defaultPolicy(Long productId) {
        return SubscriptionPolicy.builder().productId(productId).build();
    }
}
