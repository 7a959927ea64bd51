package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionPolicy;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.event.SubscriptionEvent;
import run.halo.app.ecommerce.event.SubscriptionEventType;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.repository.SubscriptionTierRepository;

/**
 * Derives subscription state from {@code subscription_plans}. Called after
 * {@code OrderPaidEvent} via {@code @TransactionalEventListener(AFTER_COMMIT)}.
 *
 * <p><strong>Create / activate only.</strong> This handles:
 *
 * <ul>
 *   <li>a plan line with no current subscription (a fresh sign-up — normal or trial);</li>
 *   <li>a plan line whose current subscription is no longer live, which is reset to a fresh
 *       row instead of creating a duplicate.</li>
 * </ul>
 *
 * <p>A plan line <em>targeting</em> an existing live subscription is a plan/qty change and is
 * delegated to {@link SubscriptionChangeService#applyCheckoutChange}.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class SubscriptionProvisioner {

    private final OrderRepository orderRepository;

    private final OrderItemRepository orderItemRepository;

    private final SubscriptionPlanRepository planRepository;

    private final SubscriptionTierRepository tierRepository;

    private final SubscriptionPolicyResolver policyResolver;

    private final SubscriptionRepository subscriptionRepository;

    private final SubscriptionChangeRepository changeRepository;

    /** Applies plan/qty changes to a live subscription. */
    private final SubscriptionChangeService changeService;

    private final TransactionalEventPublisher eventPublisher;

    private final TransactionalOperator transactionalOperator;

    /**
     * The listener runs only after the payment transaction commits, so provisioning never sees an
     * order that was rolled back.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public Mono<Void> onOrderPaid(OrderPaidEvent event) {
        return provision(event.getOrderId());
    }

    /**
     * Walk every plan-backed line of the order and create / activate subscriptions.
     *
     * <p>Idempotent: if a {@link SubscriptionChange} already exists for the order,
     * provisioning is skipped.
     */
    public Mono<Void> provision(Long orderId) {
        // The existence check and the provisioning run in one transaction. Any change row for the
        // order marks it as done, so a redelivered event does nothing.
        return transactionalOperator.transactional(
                changeRepository.findByOrderId(orderId)
                        .hasElements()
                        .flatMap(exists -> exists ? Mono.empty() : doProvision(orderId)));
    }

    private Mono<Void> doProvision(Long orderId) {
        return orderRepository.findById(orderId)
                .switchIfEmpty(Mono.error(
                        new IllegalStateException("Order not found: " + orderId)))
                .flatMap(order -> orderItemRepository.findAllByOrderId(orderId)
                        .collectList()
                        .flatMap(items -> provisionPlans(order, items)));
    }

    private Mono<Void> provisionPlans(Order order, List<OrderItem> items) {
        // Every line's variant is queried, and only variants that back a plan produce work.
        var planVariantIds = items.stream()
                .map(OrderItem::getProductVariantId)
                .distinct()
                .toList();
        // concatMap provisions plans one after another, so plans of the same product never race on
        // the same subscription row.
        return planRepository.findByVariantIdIn(planVariantIds)
                .concatMap(plan -> provisionOne(order, items, plan))
                .then();
    }

    /** Route one plan line: create / activate, or delegate a change to the change engine. */
    private Mono<Void> provisionOne(Order order, List<OrderItem> items,
            SubscriptionPlan plan) {
        var customerId = order.getCustomerId();
        var productId = plan.getProductId();
        return policyResolver.resolve(productId).flatMap(policy ->
                subscriptionRepository
                        .findByCustomerIdAndProductId(customerId, productId)
                        .collectList()
                        .flatMap(all -> {
                            // Any earlier row counts as history, whatever its status, and this
                            // feeds trial eligibility.
                            var hasHistory = !all.isEmpty();
                            // When single subscription is turned off, every purchase inserts a new
                            // row and existing rows are ignored.
                            if (Boolean.FALSE.equals(policy.getSingleSubscription())) {
                                return createSubscription(order, plan, policy, null, hasHistory, items);
                            }
                            var optionalExisting = Subscription.pickCurrent(all);
                            if (optionalExisting.isEmpty()) {
                                // No current row — create a new one.
                                return createSubscription(order, plan, policy, null, hasHistory, items);
                            }
                            var existing = optionalExisting.get();
                            if (existing.isLive()) {
                                // A live subscription is in the way. A plan/qty change targets it
                                // (delegate to the change engine); otherwise nothing is provisioned.
                                var planItem = items.stream()
                                        .filter(it -> it.getProductVariantId()
                                                .equals(plan.getVariantId()))
                                        .findFirst().orElse(null);
                                // A line without subscription metadata is treated as a plain
                                // repeat purchase, and no change is applied.
                                if (planItem != null && planItem.getSubscriptionMetadata() != null) {
                                    return changeService
                                            .applyCheckoutChange(existing, order, planItem, plan);
                                }
                                log.warn("Active subscription {} exists for customer {}"
                                        + " product {}, change engine should handle it",
                                        existing.getId(), customerId, productId);
                                return Mono.empty();
                            }
                            // Non-live current row: this purchase resets it in place.
                            return createSubscription(order, plan, policy, existing, hasHistory, items);
                        }));
    }

    /**
     * Provision one fresh (or reset) subscription row for a paid plan line and log the creation
     * change. {@code reset} is the existing row to overwrite in place, or {@code null} to insert
     * a new row.
     */
    private Mono<Void> createSubscription(Order order, SubscriptionPlan plan,
            SubscriptionPolicy policy, Subscription reset, boolean hasHistory,
            List<OrderItem> items) {
        var customerId = order.getCustomerId();
        var productId = plan.getProductId();
        // One timestamp anchors the trial, the period and updatedAt, so they line up exactly.
        var now = Instant.now();

        // Trial only when the trial policy allows it and the matching order line is
        // trial-priced (feeType=TRIAL); otherwise a plain ACTIVE period is provisioned.
        var trial = SubscriptionTrialPolicy.isTrialAllowed(plan, policy, hasHistory)
                && isTrialPricedLine(items, plan);

        // Reusing the existing row keeps its id, so the fields below must clear any state left
        // over from its earlier life.
        Subscription subscription = reset != null ? reset : new Subscription();
        subscription.setCustomerId(customerId);
        subscription.setProductId(productId);
        subscription.setTitle(snapshotTitle(items, plan));
        subscription.setPlanId(plan.getId());
        subscription.setVariantId(plan.getVariantId());
        // When no line matches, the quantity defaults to 1.
        subscription.setQuantity(orderItemQuantity(items, plan.getVariantId()));
        subscription.setCancelAtPeriodEnd(false);
        subscription.setMetadata(null);
        subscription.setRenewalRemindedForAt(null);
        subscription.setUpdatedAt(now);

        final Instant periodStart;
        final Instant periodEnd;

        if (trial) {
            subscription.setStatus(Subscription.Status.TRIALING);
            subscription.setTrialStartAt(now);
            // trialDays is unboxed here, so a plan without trial days cannot run this branch. For
            // example, 14 days gives trialEndAt = now + 14 days.
            subscription.setTrialEndAt(now.plus(plan.getTrialDays(), ChronoUnit.DAYS));
            // Under a trial the first paid period starts when the trial ends, not at purchase.
            periodStart = subscription.getTrialEndAt();
            // Lifetime plans have no period end, so they also have a null paidThroughAt unless
            // there is a trial.
            periodEnd = plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME
                    ? null : plusPeriod(periodStart, plan);
        } else {
            subscription.setStatus(Subscription.Status.ACTIVE);
            subscription.setTrialStartAt(null);
            subscription.setTrialEndAt(null);
            periodStart = now;
            periodEnd = plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME
                    ? null : plusPeriod(periodStart, plan);
        }

        subscription.setCurrentPeriodStartAt(periodStart);
        subscription.setCurrentPeriodEndAt(periodEnd);
        // Paid through the trial end under a trial, else through the paid period end.
        subscription.setPaidThroughAt(trial ? subscription.getTrialEndAt() : periodEnd);

        // The entitlements are saved with the row. An unknown tier gives an empty map.
        return loadTierEntitlements(plan.getTierId()).flatMap(merged -> {
            subscription.setEffectiveEntitlements(JsonMapColumn.of(merged));
            return subscriptionRepository.save(subscription);
        }).flatMap(saved -> {
            // Merge in period fields so history entries carry the paid-through window.
            var change = SubscriptionChange.builder()
                    .subscriptionId(saved.getId())
                    .type(SubscriptionChange.Type.PURCHASE)
                    .status(SubscriptionChange.Status.APPLIED)
                    .fromSnapshot(null)
                    .toSnapshot(JsonMapColumn.of(SubscriptionSnapshotFactory.withPeriod(
                            SubscriptionSnapshotFactory.buildTargetSnapshot(saved, plan, saved.getQuantity()),
                            SubscriptionSnapshotFactory.buildPeriodSnapshot(saved))))
                    .pricing(JsonMapColumn.of(chargePricing(purchaseCharge(items, plan))))
                    .orderId(order.getId())
                    .appliedAt(Instant.now())
                    .createdAt(Instant.now())
                    .build();
            return changeRepository.save(change).flatMap(changeSaved -> {
                SubscriptionEventType eventType =
                        trial ? SubscriptionEventType.TRIAL_STARTED
                              : SubscriptionEventType.CREATED;
                return eventPublisher.publishEvent(
                        s -> new SubscriptionEvent(s, eventType, saved.getId(),
                                changeSaved.getId(), order.getId()));
            });
        });
    }

    /** Quantity the order ordered for the given variant; falls back to 1 when no line matches. */
    private int orderItemQuantity(List<OrderItem> items, Long variantId) {
        return items.stream()
                .filter(it -> it.getProductVariantId().equals(variantId))
                .map(OrderItem::getQuantity)
                .findFirst().orElse(1);
    }

    /**
     * Whether the matching order line for this plan is trial-priced ({@code feeType=TRIAL}).
     */
    private static boolean isTrialPricedLine(List<OrderItem> items, SubscriptionPlan plan) {
        return items.stream()
                .filter(it -> plan.getVariantId().equals(it.getProductVariantId()))
                .map(OrderItem::getSubscriptionMetadata)
                .filter(Objects::nonNull)
                .anyMatch(m -> SubscriptionOrderItemMetadata.FEE_TYPE_TRIAL.equals(m.getFeeType()));
    }

    /** Pricing-ledger payload recording the charge taken for a creation/activation. */
    private static Map<String, Object> chargePricing(BigDecimal charge) {
        // A null charge is recorded as zero. Map.of would reject a null value.
        return Map.of("charge", charge == null ? BigDecimal.ZERO : charge);
    }

    /**
     * The amount charged for the given plan's lines: each line's subtotal, or
     * {@code qty x unitPrice} when none is recorded; zero when no line matches.
     */
    private static BigDecimal purchaseCharge(List<OrderItem> items, SubscriptionPlan plan) {
        return items.stream()
                .filter(it -> it.getProductVariantId().equals(plan.getVariantId()))
                .map(it -> it.getSubtotal() != null ? it.getSubtotal()
                        : it.getUnitPrice().multiply(BigDecimal.valueOf(it.getQuantity())))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Mono<Map<String, Object>> loadTierEntitlements(Long tierId) {
        if (tierId == null) {
            return Mono.just(Map.of());
        }
        return tierRepository.findById(tierId)
                .map(TierEntitlements::of)
                .defaultIfEmpty(Map.of());
    }

    private Instant plusPeriod(Instant start, SubscriptionPlan plan) {
        // A null period count means a single period.
        var count = plan.getPeriodCount() == null ? 1 : plan.getPeriodCount();
        // Only YEARLY adds years; every other billing period is treated as months. Adding in UTC
        // keeps month-end clamping predictable, so Jan 31 plus one month gives Feb 28 or Feb 29.
        if (plan.getBillingPeriod() == SubscriptionPlan.BillingPeriod.YEARLY) {
            return start.atZone(ZoneOffset.UTC).plusYears(count).toInstant();
        }
        return start.atZone(ZoneOffset.UTC).plusMonths(count).toInstant();
    }

    /**
     * Snapshot the product title for the variant this plan sells, off the order line. Returns
     * {@code null} when the line carries no title.
     */
    private static String snapshotTitle(List<OrderItem> items, SubscriptionPlan plan) {
        // The first line with non-blank text supplies the title, and a null title is also used
        // when reset, which overwrites the old title.
        return items.stream()
                .filter(it -> it.getProductVariantId().equals(plan.getVariantId()))
                .map(OrderItem::getItemTitle)
                .filter(StringUtils::hasText)
                .findFirst()
                .orElse(null);
    }
}
