/*
 * Drives subscription changes (plan or quantity switches, renewals, trial conversion, cancellation
 * and expiry) and records each one as a SubscriptionChange row. Paid paths save a PENDING change,
 * create an internal order and link the two through the change's orderId. The after-commit paid
 * listener then finds the change by that orderId and applies it, while the cancelled listener
 * marks it CANCELLED. Zero-charge changes and free cycle orders are applied at once. Applying
 * writes the subscription, then marks the change APPLIED, then publishes subscription events, all
 * in one transaction. Cancel and expire paths change the status directly and append an already
 * APPLIED change that carries before and after period snapshots.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ChangeFeeMode;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.Order.OrderPaymentStatus;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.Subscription.Status;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionPlan.BillingMode;
import run.halo.app.ecommerce.entity.SubscriptionPlan.BillingPeriod;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderCreatedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.event.SubscriptionEvent;
import run.halo.app.ecommerce.event.SubscriptionEventType;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.ChangeCreateRequest;
import run.halo.app.ecommerce.model.ChangeCreateResponse;
import run.halo.app.ecommerce.model.ChangeQuoteRequest;
import run.halo.app.ecommerce.model.ChangeQuoteResponse;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SubscriptionChangeResponse;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.repository.SubscriptionTierRepository;
import run.halo.app.ecommerce.service.InternalOrderService;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.SubscriptionChangeQuoteService;
import run.halo.app.ecommerce.service.SubscriptionChangeService;
import run.halo.app.ecommerce.service.SubscriptionOrderItemMetadata;
import run.halo.app.ecommerce.service.SubscriptionSnapshotFactory;
import run.halo.app.ecommerce.service.TierEntitlements;

/**
 * Applies subscription lifecycle changes: the Quote preview, order creation, payment-driven apply,
 * and the cancel / expire direct-apply paths.
 *
 * <h4>Transaction strategy</h4>
 *
 * <ul>
 *   <li>Listeners ({@link #onOrderPaid} / {@link #onOrderCancelled}) are bound with {@code
 *       @TransactionalEventListener(phase = AFTER_COMMIT)} and apply the matching change in its
 *       own transaction.
 *   <li>Applying a change and recording an applied change run through the
 *       {@link TransactionalOperator}; events are published with the
 *       {@link TransactionalEventPublisher} inside those transactions.
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SubscriptionChangeServiceImpl implements SubscriptionChangeService {

    /**
     * Most paths load a subscription through this repository, change that entity in place and save
     * it. The same instance is then used to build snapshots and event payloads, so the order of
     * the setters matters.
     */
    private final SubscriptionRepository subscriptionRepository;
    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionTierRepository tierRepository;
    /**
     * The link between changes and orders: findByOrderId drives both listeners, and PENDING status
     * is how every path here tells which rows have not been applied yet.
     */
    private final SubscriptionChangeRepository changeRepository;
    private final ProductVariantRepository variantRepository;
    private final OrderRepository orderRepository;
    private final OrderItemRepository orderItemRepository;
    private final InternalOrderService internalOrderService;
    private final SubscriptionChangeQuoteService quoteService;
    private final OrderTimelineService orderTimelineService;
    /**
     * Every publishEvent call in this class runs inside transactionalOperator.transactional, so
     * listeners bound to a transaction phase have a transaction to attach to.
     */
    private final TransactionalEventPublisher eventPublisher;
    private final TransactionalOperator transactionalOperator;

    /**
     * Read-only preview. It checks ownership and that the plan belongs to the same product, then
     * asks the quote service. Unlike createForCustomer it neither calls requireNoBlockingChange
     * nor cancels pending renewals, and it saves nothing.
     */
    @Override
    public Mono<ChangeQuoteResponse> quoteForCustomer(Long customerId, Long subscriptionId,
        ChangeQuoteRequest request) {
        return loadForCustomer(customerId, subscriptionId)
            .flatMap(subscription -> loadTargetPlan(subscription, request.getTargetPlanId())
                .flatMap(target -> quoteService.quote(subscription, target)));
    }

    /**
     * Order of steps: ownership, target plan in the same product, blocking-change check,
     * cancellation of pending renewals, then a fresh quote taken after those cancellations, then
     * apply. The quote is taken last so it reflects the state left after pending renewals are
     * removed.
     */
    @Override
    public Mono<ChangeCreateResponse> createForCustomer(Long customerId, Long subscriptionId,
        ChangeCreateRequest request) {
        return loadForCustomer(customerId, subscriptionId)
            .flatMap(subscription -> loadTargetPlan(subscription, request.getTargetPlanId())
                .flatMap(target -> quoteService.requireNoBlockingChange(subscription.getId())
                    // Cancel any PENDING RENEWAL change (and its pending order) before quoting,
                    // so the plan / quantity change can go ahead right away.
                    .then(Mono.defer(() -> cancelPendingRenewalChanges(subscription.getId())))
                    .then(Mono.defer(() -> quoteService.quote(subscription, target)))
                    .flatMap(quote -> {
                        // Boolean.TRUE.equals makes a null allowed flag count as a refusal, so
                        // only an explicit true lets the change through.
                        if (!Boolean.TRUE.equals(quote.allowed())) {
                            return Mono.error(notAllowed(quote));
                        }
                        return applyPlanChange(subscription, target, quote);
                    })));
    }

    /**
     * The target quantity is the subscription's current quantity. When the target plan id equals
     * the current plan id, the change is typed QUANTITY_CHANGE; otherwise it is PLAN_CHANGE.
     * Example: a subscription on plan 7 quoting plan 7 gives QUANTITY_CHANGE, and quoting plan 8
     * gives PLAN_CHANGE.
     */
    private Mono<ChangeCreateResponse> applyPlanChange(Subscription subscription,
        SubscriptionPlan target, ChangeQuoteResponse quote) {
        final Integer quantity = subscription.getQuantity();
        // A null charge is treated as zero, which sends the change down the apply-now branch below
        // instead of creating an order.
        BigDecimal charge = quote.charge() == null ? BigDecimal.ZERO : quote.charge();
        // PLAN_CHANGE: switch the plan. QUANTITY_CHANGE: only the quantity changes (same plan).
        final SubscriptionChange.Type changeType =
            target.getId().equals(subscription.getPlanId())
                ? SubscriptionChange.Type.QUANTITY_CHANGE : SubscriptionChange.Type.PLAN_CHANGE;

        // The from side comes from the current plan; the to side is built from the target plan
        // with the same quantity. Pricing stores only the charge. Example: charge 0 gives an
        // APPLIED response with null order id and code; charge 12.50 gives a 12.50 order and a
        // PENDING_PAYMENT response.
        return currentSnapshot(subscription)
            .map(fromSnapshot -> SubscriptionChange.builder()
                .subscriptionId(subscription.getId())
                .type(changeType)
                .status(SubscriptionChange.Status.PENDING)
                .fromSnapshot(fromSnapshot)
                .toSnapshot(JsonMapColumn.of(SubscriptionSnapshotFactory.buildTargetSnapshot(
                    subscription, target, quantity)))
                .pricing(JsonMapColumn.of(Map.of("charge", charge)))
                .createdAt(Instant.now())
                .build())
            .flatMap(change -> {
                // signum ignores scale, so 0.00 also counts as free here.
                if (charge.signum() == 0) {
                    // charge == 0: apply synchronously, no order.
                    return changeRepository.save(change)
                        .flatMap(saved -> applyStoredChange(saved, subscription, target, quantity)
                            .thenReturn(new ChangeCreateResponse(saved.getId(), null, null,
                                BigDecimal.ZERO, ChangeCreateResponse.Outcome.APPLIED)));
                }
                // The change is saved before the order exists so it has an id. createChangeOrder
                // saves it a second time once the order id is known.
                return changeRepository.save(change)
                    .flatMap(saved -> createChangeOrder(saved, subscription, target, quantity,
                        charge, quote.feeMode())
                        .map(order -> new ChangeCreateResponse(saved.getId(), order.getId(),
                            order.getOrderCode(), charge,
                            ChangeCreateResponse.Outcome.PENDING_PAYMENT)));
            });
    }

    /**
     * The from side of the change snapshot: built from the current plan; if the plan no longer
     * exists, built from a plan stub carrying only its id.
     */
    private Mono<JsonMapColumn> currentSnapshot(Subscription subscription) {
        // When the current plan row is missing, a stub holding only the plan id is used, so a
        // change can still be recorded for a subscription whose plan was removed.
        return planRepository.findById(subscription.getPlanId())
            .map(plan -> JsonMapColumn.of(
                SubscriptionSnapshotFactory.buildTargetSnapshot(subscription, plan,
                    subscription.getQuantity())))
            .defaultIfEmpty(JsonMapColumn.of(SubscriptionSnapshotFactory.buildTargetSnapshot(
                subscription,
                SubscriptionPlan.builder().id(subscription.getPlanId()).build(),
                subscription.getQuantity())));
    }

    /**
     * Create the change order: a single order item for the target plan variant, with
     * subscriptionMetadata marking it as PLAN_CHANGE and carrying the quoted {@code feeMode}.
     */
    private Mono<Order> createChangeOrder(SubscriptionChange change, Subscription subscription,
        SubscriptionPlan target, int quantity, BigDecimal charge, ChangeFeeMode feeMode) {
        // The order carries a single line of quantity 1 whose unit price and subtotal both equal
        // the quoted charge, so the order total matches the quote. The subscription quantity
        // travels in the metadata as toQuantity instead.
        OrderItem orderItem = OrderItem.builder()
            .productVariantId(target.getVariantId()).productId(target.getProductId())
            .quantity(1).unitPrice(charge).subtotal(charge).itemTitle(target.getName())
            .subscriptionMetadata(changeMetadata(target, quantity, feeMode))
            .build();
        // The charge is passed as the order's payable amount. The second argument is passed as
        // null on both order-creation paths in this class.
        return internalOrderService.createInternalOrder(
                subscription.getCustomerId(), null, List.of(orderItem), charge)
            .flatMap(order -> {
                // Setting orderId and saving again is what lets onOrderPaid and onOrderCancelled
                // later find this change through findByOrderId.
                change.setOrderId(order.getId());
                return changeRepository.save(change).thenReturn(order);
            })
            .flatMap(order -> announceInternalOrderCreated(order, charge));
    }

    /**
     * Publish the creation event for a freshly created internal order (change order / renewal
     * order). {@link OrderCreatedEvent} is published inside a transaction; free orders
     * additionally publish {@link OrderPaidEvent}. The order timeline ({@code Created} and, for
     * free orders, {@code PAYMENT_PAID}) is recorded afterwards.
     */
    private Mono<Order> announceInternalOrderCreated(Order order, BigDecimal payableAmount) {
        // A null or zero payable amount counts as free. A free order gets an OrderPaidEvent right
        // away because no payment will follow.
        boolean isFree = payableAmount == null || payableAmount.signum() == 0;
        // Events are published in their own transaction first; the timeline is written only after
        // that transaction completes, and the original order is returned.
        return transactionalOperator
            .transactional(executeTransactional(order, isFree))
            .then(Mono.defer(() -> recordInternalOrderCreatedTimeline(order, isFree)))
            .thenReturn(order);
    }

    /**
     * Builds the publication chain. Free orders publish OrderCreatedEvent and then OrderPaidEvent
     * in that order, so a listener never sees a paid event before the created one.
     */
    private Mono<Void> executeTransactional(Order order, boolean isFree) {
        // Payable internal orders only publish creation; OrderPaidEvent follows the real payment.
        Mono<Void> publishCreated =
            eventPublisher.publishEvent(source -> new OrderCreatedEvent(source, order.getId()));
        return isFree
            ? publishCreated.then(
                eventPublisher.publishEvent(source -> new OrderPaidEvent(source, order.getId())))
            : publishCreated;
    }

    private Mono<Void> recordInternalOrderCreatedTimeline(Order order, boolean isFree) {
        // The order items are reloaded from the repository by order id rather than taken from the
        // in-memory list, so the timeline reflects what was actually stored.
        Mono<Void> recorded = orderItemRepository.findAllByOrderId(order.getId())
            .collectList()
            .flatMap(items -> orderTimelineService.recordOrderCreated(order, items));
        if (!isFree) {
            return recorded;
        }
        // For free orders, a PAYMENT_PAID entry with PAID as the new payment status follows the
        // created entry, which matches the OrderPaidEvent published earlier.
        return recorded.then(orderTimelineService.recordEvent(order.getId(),
            "PAYMENT_PAID", "PAYMENT",
            null, OrderPaymentStatus.PAID.name(), "Payment completed", null, null));
    }

    /**
     * Builds the metadata for the change order line: a PLAN_CHANGE marker for the target plan plus
     * the quantity the subscription will have after the change.
     */
    private static OrderItem.SubscriptionMetadata changeMetadata(SubscriptionPlan target,
        int quantity, ChangeFeeMode feeMode) {
        OrderItem.SubscriptionMetadata metadata =
            SubscriptionOrderItemMetadata.plan("PLAN_CHANGE", target);
        metadata.setToQuantity(quantity);
        // The order item carries the fee mode agreed at quote time.
        metadata.setFeeType(feeMode == null ? ChangeFeeMode.FIXED_FEE.name() : feeMode.name());
        // The change is linked to its order through SubscriptionChange.orderId instead.
        metadata.setChangeId(null);
        return metadata;
    }

    @Override
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public Mono<Void> onOrderPaid(OrderPaidEvent event) {
        // Runs after the payment transaction commits. An order can match several changes;
        // concatMap applies them one at a time in the order they are emitted. Changes that are no
        // longer PENDING are filtered out, so a repeated paid event for an already applied change
        // does nothing.
        return changeRepository.findByOrderId(event.getOrderId())
            .filter(change -> change.getStatus() == SubscriptionChange.Status.PENDING)
            .concatMap(this::applyLoadedChange)
            .then();
    }

    @Override
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public Mono<Void> onOrderCancelled(OrderCancelledEvent event) {
        // Only PENDING changes linked to the cancelled order are marked CANCELLED. The
        // subscription itself is not modified, so it keeps its pre-change plan, quantity and
        // period.
        return changeRepository.findByOrderId(event.getOrderId())
            .filter(change -> change.getStatus() == SubscriptionChange.Status.PENDING)
            .concatMap(change -> {
                change.setStatus(SubscriptionChange.Status.CANCELLED);
                return changeRepository.save(change).then();
            })
            .then();
    }

    @Override
    public Mono<Void> applyPaidPendingChange(Long changeId) {
        // Applies a change only when it is still PENDING, has an order, and that order's payment
        // status is PAID. If any check fails, the result is an empty Mono rather than an error.
        return changeRepository.findById(changeId)
            .filter(change -> change.getStatus() == SubscriptionChange.Status.PENDING)
            .filter(change -> change.getOrderId() != null)
            .flatMap(change -> orderRepository.findById(change.getOrderId())
                .filter(order -> order.getPaymentStatus() == OrderPaymentStatus.PAID)
                .flatMap(order -> applyLoadedChange(change)));
    }

    @Override
    public Mono<Void> applyCheckoutChange(Subscription subscription, Order order,
        OrderItem planItem, SubscriptionPlan target) {
        // Cancelled or expired subscriptions are skipped silently: no change row is written and no
        // error is raised.
        if (isTerminated(subscription)) {
            return Mono.empty();
        }
        OrderItem.SubscriptionMetadata metadata = planItem.getSubscriptionMetadata();
        // The quantity comes from the item's toQuantity when present, otherwise from the current
        // subscription. Example: metadata toQuantity 5 on a subscription of quantity 2 applies 5;
        // missing metadata keeps 2.
        Integer quantity = metadata != null && metadata.getToQuantity() != null
            ? metadata.getToQuantity() : subscription.getQuantity();
        // Unlike applyPlanChange, the change is created already linked to the given order and is
        // applied straight away, without waiting for a payment event. The recorded charge is the
        // plan item's subtotal, or zero when it is null.
        return currentSnapshot(subscription)
            .map(fromSnapshot -> SubscriptionChange.builder()
                .subscriptionId(subscription.getId())
                .type(target.getId().equals(subscription.getPlanId())
                    ? SubscriptionChange.Type.QUANTITY_CHANGE : SubscriptionChange.Type.PLAN_CHANGE)
                .status(SubscriptionChange.Status.PENDING)
                .fromSnapshot(fromSnapshot)
                .toSnapshot(JsonMapColumn.of(SubscriptionSnapshotFactory.buildTargetSnapshot(
                    subscription, target, quantity)))
                .pricing(JsonMapColumn.of(Map.of("charge",
                    planItem.getSubtotal() == null ? BigDecimal.ZERO : planItem.getSubtotal())))
                .orderId(order.getId())
                .createdAt(Instant.now())
                .build())
            .flatMap(change -> changeRepository.save(change))
            .flatMap(saved -> applyStoredChange(saved, subscription, target, quantity));
    }

    /**
     * Reloads the subscription by the change's subscription id, so the apply works on stored state
     * rather than on the caller's copy. A missing subscription becomes a not-found error instead
     * of an empty result.
     */
    private Mono<Void> applyLoadedChange(SubscriptionChange change) {
        return subscriptionRepository.findById(change.getSubscriptionId())
            .switchIfEmpty(Mono.error(() -> subscriptionNotFound(change.getSubscriptionId())))
            .flatMap(subscription -> resolveTarget(change, subscription)
                .flatMap(target -> applyStoredChange(change, subscription, target.plan(),
                    target.quantity())));
    }

    /**
     * Resolve the apply target from the change snapshot. Renewal / Trial convert keep the current
     * plan and quantity.
     */
    private Mono<ApplyTarget> resolveTarget(SubscriptionChange change, Subscription subscription) {
        // Cycle changes are saved by createCycleOrder without a target snapshot, so they are
        // applied against the subscription's current plan and quantity. A missing plan is an
        // error.
        if (change.getType() == SubscriptionChange.Type.RENEWAL
            || change.getType() == SubscriptionChange.Type.TRIAL_CONVERT) {
            return planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.error(() -> planError(subscription.getPlanId())))
                .map(plan -> new ApplyTarget(plan, subscription.getQuantity()));
        }
        // Other change types read the target from the toSnapshot map; a null snapshot is treated
        // as an empty map, which then fails on the missing planId below.
        Map<String, Object> snapshot = change.getToSnapshot() == null
            ? Map.of() : change.getToSnapshot().getData();
        // The snapshot may hold the id as any Number or as a numeric String; anything else,
        // including an unparsable string, yields null and the error below.
        Long planId = asLong(snapshot.get("planId"));
        if (planId == null) {
            return Mono.error(new IllegalStateException(
                "Change " + change.getId() + " has no target plan snapshot"));
        }
        // A missing or non-numeric quantity in the target snapshot falls back to the quantity
        // recorded on the from side.
        final Integer quantity = snapshot.get("quantity") instanceof Number n ? n.intValue() : null;
        return planRepository.findById(planId)
            .switchIfEmpty(Mono.error(() -> planError(planId)))
            .map(plan -> new ApplyTarget(plan, quantity == null
                ? subscriptionQuantity(change) : quantity));
    }

    /**
     * Reads the quantity from the from snapshot and defaults to 1. Example: from data {"quantity":
     * 3} gives 3; no from snapshot, or no numeric quantity in it, gives 1.
     */
    private int subscriptionQuantity(SubscriptionChange change) {
        Map<String, Object> from = change.getFromSnapshot() == null
            ? Map.of() : change.getFromSnapshot().getData();
        Object quantity = from.get("quantity");
        return quantity instanceof Number n ? n.intValue() : 1;
    }

    /**
     * Write the plan / quantity / period / entitlements and transition PENDING -> APPLIED in the
     * same transaction.
     */
    private Mono<Void> applyStoredChange(SubscriptionChange change, Subscription subscription,
        SubscriptionPlan targetPlan, int quantity) {
        // The guard looks at the in-memory change object. A change that is already APPLIED or
        // CANCELLED in that object is skipped with an empty result, and no transaction is opened.
        if (change.getStatus() != SubscriptionChange.Status.PENDING) {
            return Mono.empty();
        }
        // The subscription save, the change save and the event publications in doApply all share
        // this one transaction.
        return transactionalOperator.transactional(
            doApply(change, subscription, targetPlan, quantity));
    }

    /**
     * Update the Subscription first, then transition the Change to APPLIED and publish the
     * subscription events through the {@link TransactionalEventPublisher}.
     */
    private Mono<Void> doApply(SubscriptionChange change, Subscription subscription,
        SubscriptionPlan targetPlan, int quantity) {
        // Deferred so that the clock and the before values are read when the pipeline is
        // subscribed, not when it is assembled.
        return Mono.defer(() -> {
            final Instant now = Instant.now();
            // Plan id and quantity are captured before the setters below overwrite them; the event
            // step compares against these values.
            final Long beforePlanId = subscription.getPlanId();
            final Integer beforeQuantity = subscription.getQuantity();
            // The period is captured before any of the branches below move it, so the from
            // snapshot can record the period the change started from.
            final Map<String, Object> periodBefore =
                SubscriptionSnapshotFactory.buildPeriodSnapshot(subscription);
            subscription.setPlanId(targetPlan.getId());
            subscription.setVariantId(targetPlan.getVariantId());
            subscription.setQuantity(quantity);
            // Trial conversion starts the first paid period at the trial end, or now if no trial
            // end is set, and sets paidThroughAt to the end of that period. Example: a monthly
            // plan with period count 1 and trial end T gives a period from T to T plus one month.
            if (change.getType() == SubscriptionChange.Type.TRIAL_CONVERT) {
                Instant start = subscription.getTrialEndAt() == null
                    ? now : subscription.getTrialEndAt();
                subscription.setStatus(Status.ACTIVE);
                subscription.setCurrentPeriodStartAt(start);
                subscription.setCurrentPeriodEndAt(periodEnd(targetPlan, start));
                subscription.setPaidThroughAt(subscription.getCurrentPeriodEndAt());
                subscription.setTrialStartAt(null);
                subscription.setTrialEndAt(null);
            } else if (change.getType() == SubscriptionChange.Type.RENEWAL) {
                subscription.setStatus(Status.ACTIVE);
                applyRenewalPeriod(subscription, targetPlan, now);
            } else if (change.getType() == SubscriptionChange.Type.PLAN_CHANGE) {
                subscription.setStatus(Status.ACTIVE);
                startNewPeriod(subscription, targetPlan, now);
            } else if (targetPlan.getBillingMode() == BillingMode.LIFETIME) {
                // LIFETIME plans carry no period.
                subscription.setCurrentPeriodStartAt(null);
                subscription.setCurrentPeriodEndAt(null);
                subscription.setPaidThroughAt(null);
            }
            // A plan or quantity change clears a scheduled cancellation.
            if (change.getType() == SubscriptionChange.Type.PLAN_CHANGE
                || change.getType() == SubscriptionChange.Type.QUANTITY_CHANGE) {
                subscription.setCancelAtPeriodEnd(false);
            }
            // A QUANTITY_CHANGE reaches this point without a status change and with its period
            // kept, unless the target plan is LIFETIME. updatedAt is set for every type.
            subscription.setUpdatedAt(now);
            // Entitlements are replaced wholesale with the target tier's map, never merged. A null
            // tier id or a missing tier gives an empty map.
            return loadTierEntitlements(targetPlan.getTierId())
                .flatMap(entitlements -> {
                    subscription.setEffectiveEntitlements(JsonMapColumn.of(entitlements));
                    // The subscription is saved before the change is touched, so the to snapshot
                    // below can be built from the saved row.
                    return subscriptionRepository.save(subscription);
                })
                .flatMap(saved -> {
                    // APPLIED and appliedAt are set only after the subscription save succeeds.
                    change.setStatus(SubscriptionChange.Status.APPLIED);
                    change.setAppliedAt(now);
                    // Changes created without a target snapshot (renewal / trial convert) get
                    // one built from the saved subscription.
                    if (change.getToSnapshot() == null) {
                        change.setToSnapshot(JsonMapColumn.of(
                            SubscriptionSnapshotFactory.buildTargetSnapshot(saved, targetPlan,
                                quantity)));
                    }
                    // Record the period before and after this change in the snapshots.
                    recordAppliedPeriod(change, periodBefore, saved);
                    // The change is saved last, and the before values travel on to the event step
                    // in an Applied record.
                    return changeRepository.save(change)
                        .thenReturn(new Applied(saved, beforePlanId, beforeQuantity));
                });
        }).flatMap(applied -> {
            // Events in fixed order: PLAN_CHANGED (if the plan changed), QUANTITY_CHANGED (if the
            // quantity changed), CHANGE_APPLIED, then RENEWED or TRIAL_CONVERTED by change type.
            var publications = new ArrayList<Mono<Void>>();
            // Objects.equals tolerates null before values. Example: a renewal that keeps plan and
            // quantity publishes only CHANGE_APPLIED and then RENEWED.
            if (!Objects.equals(applied.beforePlanId(), targetPlan.getId())) {
                publications.add(publish(applied.subscription(), change,
                    SubscriptionEventType.PLAN_CHANGED));
            }
            // The int quantity is boxed for the comparison, so a null before quantity counts as
            // changed and QUANTITY_CHANGED is published.
            if (!Objects.equals(applied.beforeQuantity(), quantity)) {
                publications.add(publish(applied.subscription(), change,
                    SubscriptionEventType.QUANTITY_CHANGED));
            }
            publications.add(publish(applied.subscription(), change,
                SubscriptionEventType.CHANGE_APPLIED));
            if (change.getType() == SubscriptionChange.Type.RENEWAL) {
                publications.add(publish(applied.subscription(), change,
                    SubscriptionEventType.RENEWED));
            }
            if (change.getType() == SubscriptionChange.Type.TRIAL_CONVERT) {
                publications.add(publish(applied.subscription(), change,
                    SubscriptionEventType.TRIAL_CONVERTED));
            }
            // Flux.concat subscribes to each publication only after the previous one completes, so
            // listeners receive the events in list order.
            return Flux.concat(publications).then();
        });
    }

    /**
     * The event carries the subscription id, the change id and the change's order id, which is
     * null for changes made without an order.
     */
    private Mono<Void> publish(Subscription subscription, SubscriptionChange change,
        SubscriptionEventType type) {
        return eventPublisher.publishEvent(source -> new SubscriptionEvent(
            source, type, subscription.getId(), change.getId(), change.getOrderId()));
    }

    /**
     * Returns an empty map when there is no tier or the tier row is missing, so doApply always has
     * entitlements to store.
     */
    private Mono<Map<String, Object>> loadTierEntitlements(Long tierId) {
        if (tierId == null) {
            return Mono.just(Map.of());
        }
        return tierRepository.findById(tierId)
            .map(tier -> TierEntitlements.of(tier))
            .defaultIfEmpty(Map.of());
    }

    /**
     * Cancellation does not go through an order: the status is switched directly and an applied
     * CANCEL {@link SubscriptionChange} is recorded.
     */
    @Override
    public Mono<Void> cancelForCustomer(Long customerId, Long subscriptionId, boolean immediate) {
        // Terminated subscriptions are rejected first. An immediate cancel then requires PAST_DUE;
        // a non-immediate request schedules the cancel instead.
        return loadForCustomer(customerId, subscriptionId)
            .flatMap(subscription -> {
                if (isTerminated(subscription)) {
                    return Mono.error(terminatedError(subscriptionId));
                }
                if (immediate) {
                    // Immediate cancel is allowed only in PAST_DUE; other subscriptions cancel at
                    // period end.
                    if (subscription.getStatus() != Status.PAST_DUE) {
                        return Mono.error(new BadRequestException(
                            "problemDetail.ecommerce.subscription.immediateCancelNotAllowed",
                            new Object[] {subscriptionId},
                            "Immediate cancel is only allowed for PAST_DUE subscriptions: "
                                + subscriptionId));
                    }
                    // Status becomes CANCELLED at once and any scheduled cancel flag is cleared.
                    return applyImmediateCancel(subscription);
                }
                // Only the flag is set here. expireOrCancelAtPeriodEnd later turns an ACTIVE
                // subscription with this flag into CANCELLED.
                return scheduleCancelAtPeriodEnd(subscription);
            });
    }

    /**
     * Internal caller: skips the customer ownership check, but keeps the same "terminated
     * subscription cannot be cancelled again" guard as {@link #cancelForCustomer}.
     */
    @Override
    public Mono<Void> cancelImmediate(Long subscriptionId) {
        // There is no ownership check and no PAST_DUE requirement on this path, so any
        // subscription that is not cancelled or expired is cancelled immediately.
        return subscriptionRepository.findById(subscriptionId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.notFound",
                new Object[] {subscriptionId},
                "Subscription not found: " + subscriptionId)))
            .flatMap(subscription -> {
                if (isTerminated(subscription)) {
                    return Mono.error(terminatedError(subscriptionId));
                }
                return applyImmediateCancel(subscription);
            });
    }

    /**
     * Lists the subscription's changes, newest first, with the order code of each linked order.
     */
    @Override
    public Flux<SubscriptionChangeResponse> listChanges(Long subscriptionId) {
        // All changes are collected first so the order ids can be looked up in a single batch
        // rather than once per change.
        return changeRepository.findBySubscriptionIdOrderByCreatedAtDesc(subscriptionId)
            .collectList()
            .flatMapMany(changes -> {
                // Batch-load the order codes for every orderId referenced by the changes.
                List<Long> orderIds = changes.stream()
                    .map(SubscriptionChange::getOrderId)
                    .filter(Objects::nonNull)
                    .distinct()
                    .toList();
                // When no change references an order, the order lookup is skipped and responses
                // are built without order codes.
                if (orderIds.isEmpty()) {
                    return Flux.fromIterable(changes)
                        .map(SubscriptionChangeResponse::from);
                }
                // Changes whose order row is missing get a null code from the map, the same as
                // changes that have no order.
                return orderRepository.findAllById(orderIds)
                    .collectMap(Order::getId, Order::getOrderCode)
                    .flatMapMany(codeById -> Flux.fromIterable(changes)
                        .map(change -> SubscriptionChangeResponse.from(change,
                            change.getOrderId() == null
                                ? null : codeById.get(change.getOrderId()))));
            });
    }

    // =============== Trial Convert ===============

    /**
     * Trial Convert: create an order for the TRIALING -> ACTIVE conversion at the plan's current
     * price. After payment, the change is applied through {@link #applyLoadedChange}, which takes
     * the {@code TRIAL_CONVERT} branch of {@link #doApply} and publishes
     * {@link SubscriptionEventType#TRIAL_CONVERTED}.
     */
    @Override
    public Mono<ChangeCreateResponse> createTrialConvertOrder(Long subscriptionId) {
        // A missing subscription and a subscription that is not TRIALING produce different errors.
        // No ownership check is made here; the customer path checks ownership before calling this.
        return subscriptionRepository.findById(subscriptionId)
            .switchIfEmpty(Mono.error(() -> subscriptionNotFound(subscriptionId)))
            .filter(subscription -> subscription.getStatus() == Status.TRIALING)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.trialConvertNotAllowed",
                null,
                "Trial convert is only allowed for TRIALING subscriptions")))
            .flatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.error(() -> planError(subscription.getPlanId())))
                .flatMap(plan -> createCycleOrder(subscription, plan,
                    SubscriptionChange.Type.TRIAL_CONVERT, false)));
    }

    @Override
    public Mono<Void> remindRenewal(Long subscriptionId, Instant anchor) {
        // The reminder is idempotent per anchor. Example: once reminded for anchor A, another call
        // with A does nothing, while a call with anchor B saves B and publishes RENEWAL_REMINDER.
        return subscriptionRepository.findById(subscriptionId)
            // Only TRIALING and ACTIVE subscriptions get renewal reminders.
            .filter(subscription -> subscription.getStatus() == Status.TRIALING
                || subscription.getStatus() == Status.ACTIVE)
            .flatMap(subscription -> {
                // Already reminded for this anchor: skip without touching the DB.
                if (anchor.equals(subscription.getRenewalRemindedForAt())) {
                    return Mono.empty();
                }
                // The anchor is stored before the event is published, which is what makes the
                // equality check above skip repeated calls.
                subscription.setRenewalRemindedForAt(anchor);
                subscription.setUpdatedAt(Instant.now());
                // The save runs before the transactional wrapper; only the event publication runs
                // inside it.
                return subscriptionRepository.save(subscription)
                    .flatMap(saved -> transactionalOperator.transactional(
                        eventPublisher.publishEvent(source -> new SubscriptionEvent(
                            source, SubscriptionEventType.RENEWAL_REMINDER,
                            saved.getId(), null, null))));
            })
            .then();
    }

    // =============== Renewal Order ===============

    /**
     * Renewal Order: a customer-driven endpoint. TRIALING subscriptions get a trial convert order;
     * ACTIVE / PAST_DUE subscriptions get a RENEWAL order at the plan's current price, unless the
     * plan is LIFETIME or the next cycle is already paid.
     */
    @Override
    public Mono<ChangeCreateResponse> createRenewalOrderForCustomer(Long customerId,
        Long subscriptionId) {
        // Ownership is checked first. Any status other than TRIALING, ACTIVE or PAST_DUE is
        // rejected with renewalNotAllowed.
        return loadForCustomer(customerId, subscriptionId)
            .filter(subscription -> subscription.getStatus() == Status.TRIALING
                || subscription.getStatus() == Status.ACTIVE
                || subscription.getStatus() == Status.PAST_DUE)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.renewalNotAllowed",
                new Object[] {subscriptionId},
                "Renewal is only allowed for TRIALING/ACTIVE/PAST_DUE subscriptions")))
            .flatMap(subscription -> {
                // TRIALING subscriptions are routed to a trial-convert order instead of a renewal.
                if (subscription.getStatus() == Status.TRIALING) {
                    return createTrialConvertOrder(subscription.getId());
                }
                return createCycleRenewalOrder(subscription);
            });
    }

    private Mono<ChangeCreateResponse> createCycleRenewalOrder(Subscription subscription) {
        // The renewal is priced from the plan's variant, and two guards are checked before any
        // change or order is created.
        return planRepository.findById(subscription.getPlanId())
            .flatMap(plan -> {
                if (plan.getBillingMode() == BillingMode.LIFETIME) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.subscription.renewalNotAllowed",
                        new Object[] {subscription.getId()},
                        "Renewal is not allowed for LIFETIME subscriptions"));
                }
                // This guard refuses a renewal once paidThroughAt already reaches past the current
                // period end.
                if (isNextCyclePrepaid(subscription)) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.subscription.nextCycleAlreadyPrepaid",
                        new Object[] {subscription.getId()},
                        "Renewal is not allowed because the next billing cycle is already paid"));
                }
                return createCycleOrder(subscription, plan, SubscriptionChange.Type.RENEWAL, true);
            });
    }

    /**
     * Example: with period end E, paidThroughAt equal to E gives false, while E plus one month
     * gives true. A null in either field gives false.
     */
    private static boolean isNextCyclePrepaid(Subscription subscription) {
        // The next cycle counts as prepaid once paidThroughAt is past the current period end.
        return subscription.getPaidThroughAt() != null
            && subscription.getCurrentPeriodEndAt() != null
            && subscription.getPaidThroughAt().isAfter(subscription.getCurrentPeriodEndAt());
    }

    /**
     * Common logic for renewal / trial convert orders, priced from the current plan.
     */
    private Mono<ChangeCreateResponse> createCycleOrder(Subscription subscription,
        SubscriptionPlan plan, SubscriptionChange.Type type,
        boolean publishRenewalOrderCreatedEvent) {
        // A PENDING change blocks creating another cycle order.
        return changeRepository.findFirstBySubscriptionIdAndStatusOrderByIdDesc(
                subscription.getId(), SubscriptionChange.Status.PENDING)
            .hasElement()
            .flatMap(hasPending -> {
                // Any PENDING change, of any type, blocks a new cycle order. This differs from
                // createForCustomer, which first cancels pending renewals.
                if (hasPending) {
                    return Mono.error(SubscriptionChangeQuoteService.pendingChangeError(
                        subscription.getId()));
                }
                // The price is read fresh from the variant each time the order is built, not from
                // earlier pricing.
                return buildCycleOrderContent(subscription, plan, type)
                    .flatMap(content -> {
                        // No snapshots are stored; resolveTarget applies cycle changes against the
                        // current plan and quantity.
                        SubscriptionChange change = SubscriptionChange.builder()
                            .subscriptionId(subscription.getId())
                            .type(type)
                            .status(SubscriptionChange.Status.PENDING)
                            .pricing(JsonMapColumn.of(Map.of("charge", content.payable())))
                            .createdAt(Instant.now())
                            .build();
                        // Saving first gives the change an id; the order id is linked and saved
                        // next, the same way as on the plan-change path.
                        return changeRepository.save(change)
                            .flatMap(saved -> internalOrderService
                                .createInternalOrder(subscription.getCustomerId(), null,
                                    content.items(), content.payable())
                                .flatMap(order -> {
                                    saved.setOrderId(order.getId());
                                    return changeRepository.save(saved).thenReturn(order);
                                })
                                .flatMap(order -> {
                                    // A free cycle order is marked paid and applied here, before
                                    // the announcement below publishes OrderPaidEvent. When
                                    // onOrderPaid later reloads the change, it is no longer
                                    // PENDING and is skipped, so the change is not applied twice.
                                    if (content.payable().signum() == 0) {
                                        // Free cycle order: mark it paid first, then let
                                        // applyLoadedChange apply the change.
                                        order.setPaymentStatus(OrderPaymentStatus.PAID);
                                        order.setPaidAt(Instant.now());
                                        return orderRepository.save(order)
                                            .then(Mono.defer(() -> applyLoadedChange(saved)
                                                .thenReturn(order)));
                                    }
                                    return Mono.just(order);
                                })
                                .flatMap(order -> announceInternalOrderCreated(order,
                                    content.payable()))
                                .flatMap(order -> {
                                    // RENEWAL_ORDER_CREATED is published only when the flag is
                                    // true: createCycleRenewalOrder passes true, and
                                    // createTrialConvertOrder passes false.
                                    if (!publishRenewalOrderCreatedEvent) {
                                        return Mono.just(order);
                                    }
                                    return transactionalOperator.transactional(publish(subscription,
                                        saved, SubscriptionEventType.RENEWAL_ORDER_CREATED))
                                            .thenReturn(order);
                                })
                                .map(order -> new ChangeCreateResponse(saved.getId(),
                                    order.getId(), order.getOrderCode(), content.payable(),
                                    content.payable().signum() == 0
                                        ? ChangeCreateResponse.Outcome.APPLIED
                                        : ChangeCreateResponse.Outcome.PENDING_PAYMENT)));
                    });
            });
    }

    /**
     * The order line uses the subscription's quantity times the variant's current price. Example:
     * price 9.99 and quantity 3 give a subtotal and payable amount of 29.97. If the variant is
     * missing, the result is empty.
     */
    private Mono<CycleOrderContent> buildCycleOrderContent(Subscription subscription,
        SubscriptionPlan plan, SubscriptionChange.Type type) {
        final Integer quantity = subscription.getQuantity();
        // The price comes from the plan variant's current price.
        return variantRepository.findById(plan.getVariantId())
            .flatMap(planVariant -> {
                OrderItem planItem = OrderItem.builder()
                    .productVariantId(plan.getVariantId())
                    .productId(plan.getProductId())
                    .quantity(quantity)
                    .unitPrice(planVariant.getPrice())
                    .subtotal(planVariant.getPrice().multiply(BigDecimal.valueOf(quantity)))
                    .itemTitle(plan.getName())
                    .subscriptionMetadata(SubscriptionOrderItemMetadata.plan(
                        type == SubscriptionChange.Type.TRIAL_CONVERT ? "TRIAL_CONVERT" : "RENEWAL",
                        plan))
                    .build();
                return Mono.just(new CycleOrderContent(List.of(planItem), planItem.getSubtotal()));
            });
    }

    /**
     * Only ACTIVE subscriptions are handled. The method does not compare now with the period end;
     * now is only written to updatedAt, so the caller decides when a period has ended.
     */
    @Override
    public Mono<Void> expireOrCancelAtPeriodEnd(Long subscriptionId, Instant now) {
        return subscriptionRepository.findById(subscriptionId)
            .filter(subscription -> subscription.getStatus() == Status.ACTIVE)
            .flatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.error(() -> planError(subscription.getPlanId())))
                .flatMap(plan -> {
                    // The period is captured before the status change; the period itself is not
                    // advanced on any of the three outcomes.
                    var periodBefore = SubscriptionSnapshotFactory.buildPeriodSnapshot(subscription);
                    final SubscriptionEventType eventType;
                    final SubscriptionChange.Type changeType;
                    // A scheduled cancel takes precedence over the billing mode. Otherwise,
                    // SUBSCRIPTION plans fall to PAST_DUE and every other mode expires.
                    if (Boolean.TRUE.equals(subscription.getCancelAtPeriodEnd())) {
                        subscription.setStatus(Status.CANCELLED);
                        eventType = SubscriptionEventType.CANCELLED;
                        changeType = SubscriptionChange.Type.CANCEL;
                    } else if (plan.getBillingMode() == BillingMode.SUBSCRIPTION) {
                        subscription.setStatus(Status.PAST_DUE);
                        eventType = SubscriptionEventType.PAST_DUE;
                        changeType = SubscriptionChange.Type.EXPIRE;
                    } else {
                        // Other billing modes expire at the period boundary.
                        subscription.setStatus(Status.EXPIRED);
                        eventType = SubscriptionEventType.EXPIRED;
                        changeType = SubscriptionChange.Type.EXPIRE;
                    }
                    subscription.setUpdatedAt(now);
                    // The subscription is saved before the applied change is recorded, so a failed
                    // save leaves no change row and publishes no event.
                    return subscriptionRepository.save(subscription)
                        .flatMap(saved -> recordAppliedChange(saved, changeType, eventType, null,
                            periodBefore));
                }));
    }

    /**
     * Expire a PAST_DUE or TRIALING subscription. The period does not advance; periodBefore and
     * periodAfter record the same period.
     */
    @Override
    public Mono<Void> expire(Long subscriptionId, Instant now) {
        // Only PAST_DUE and TRIALING subscriptions are handled; any other status completes empty
        // without changes.
        return subscriptionRepository.findById(subscriptionId)
            .filter(subscription -> subscription.getStatus() == Status.PAST_DUE
                || subscription.getStatus() == Status.TRIALING)
            .flatMap(subscription -> {
                var periodBefore = SubscriptionSnapshotFactory.buildPeriodSnapshot(subscription);
                subscription.setStatus(Status.EXPIRED);
                subscription.setUpdatedAt(now);
                return subscriptionRepository.save(subscription)
                    .flatMap(saved -> recordAppliedChange(saved, SubscriptionChange.Type.EXPIRE,
                        SubscriptionEventType.EXPIRED, null, periodBefore));
            });
    }

    /**
     * Only PENDING changes of type RENEWAL are cancelled; pending changes of other types are left
     * for requireNoBlockingChange to judge. Changes are processed one at a time.
     */
    private Mono<Void> cancelPendingRenewalChanges(Long subscriptionId) {
        return changeRepository.findBySubscriptionIdAndStatus(subscriptionId,
                SubscriptionChange.Status.PENDING)
            .filter(change -> change.getType() == SubscriptionChange.Type.RENEWAL)
            .concatMap(change -> {
                Mono<?> cancelOrder = change.getOrderId() == null
                    ? Mono.empty()
                    : internalOrderService.cancelPendingOrder(change.getOrderId()).then();
                // fromCallable defers the status change until the order cancellation has
                // completed, so a failed order cancel leaves the change PENDING.
                return cancelOrder.then(Mono.fromCallable(() -> {
                    change.setStatus(SubscriptionChange.Status.CANCELLED);
                    return change;
                }).flatMap(changeRepository::save));
            })
            .then();
    }

    /**
     * Immediate cancel: directly swap to CANCELLED and append a CANCEL change (no order).
     */
    private Mono<Void> applyImmediateCancel(Subscription subscription) {
        // The period is captured before the status change so the CANCEL change records the period
        // that was in force.
        var periodBefore = SubscriptionSnapshotFactory.buildPeriodSnapshot(subscription);
        subscription.setStatus(Status.CANCELLED);
        subscription.setCancelAtPeriodEnd(false);
        subscription.setUpdatedAt(Instant.now());
        // The save happens before the applied change is recorded, outside the transaction that
        // recordAppliedChange opens.
        return subscriptionRepository.save(subscription)
            .flatMap(saved -> recordAppliedChange(saved, SubscriptionChange.Type.CANCEL,
                SubscriptionEventType.CANCELLED, null, periodBefore));
    }

    /**
     * Deferred cancel: only set {@code cancelAtPeriodEnd=true} (the status is unchanged);
     * change record type=CANCEL + status=APPLIED (same shape as immediate cancel; only the
     * event differs).
     */
    private Mono<Void> scheduleCancelAtPeriodEnd(Subscription subscription) {
        // Status is left unchanged, so the subscription stays usable until its period-end
        // processing.
        var periodBefore = SubscriptionSnapshotFactory.buildPeriodSnapshot(subscription);
        subscription.setCancelAtPeriodEnd(true);
        subscription.setUpdatedAt(Instant.now());
        return subscriptionRepository.save(subscription)
            .flatMap(saved -> recordAppliedChange(saved, SubscriptionChange.Type.CANCEL,
                SubscriptionEventType.CANCEL_SCHEDULED, null, periodBefore));
    }

    /**
     * Append an already applied {@link SubscriptionChange} for actions without an order (cancel /
     * expire): appliedAt=createdAt=now, and the snapshots record the period before and after.
     */
    private Mono<Void> recordAppliedChange(Subscription subscription,
        SubscriptionChange.Type type, SubscriptionEventType eventType, Long orderId,
        java.util.Map<String, Object> periodBefore) {
        // Every caller in this class passes a null orderId, so these change rows carry no order.
        var now = Instant.now();
        var change = SubscriptionChange.builder()
            .subscriptionId(subscription.getId())
            .type(type)
            .status(SubscriptionChange.Status.APPLIED)
            .appliedAt(now)
            .createdAt(now)
            .orderId(orderId)
            .build();
        // The new change has no snapshots yet, so both sides start from null data and receive only
        // the before and after period maps.
        recordAppliedPeriod(change, periodBefore, subscription);
        // Save the change and publish the event in one transaction; if the save fails, no event
        // is published.
        return transactionalOperator.transactional(changeRepository.save(change)
            .flatMap(saved -> eventPublisher.publishEvent(source -> new SubscriptionEvent(
                source, eventType, subscription.getId(), saved.getId(), orderId))));
    }

    /**
     * Merges period data into both snapshots: the from side gets the period captured before the
     * change, and the to side gets the period of the subscription as applied. In doApply the to
     * side already holds the target plan data at this point.
     */
    private static void recordAppliedPeriod(SubscriptionChange change,
        java.util.Map<String, Object> periodBefore, Subscription applied) {
        change.setFromSnapshot(JsonMapColumn.of(SubscriptionSnapshotFactory
            .withPeriod(snapshotData(change.getFromSnapshot()), periodBefore)));
        change.setToSnapshot(JsonMapColumn.of(SubscriptionSnapshotFactory
            .withPeriod(snapshotData(change.getToSnapshot()),
                SubscriptionSnapshotFactory.buildPeriodSnapshot(applied))));
    }

    /**
     * Unwraps the stored map and passes null through for a missing column.
     */
    private static java.util.@Nullable Map<String, Object> snapshotData(
        @Nullable JsonMapColumn column) {
        return column == null ? null : column.getData();
    }

    /**
     * A missing subscription and a subscription owned by another customer raise the same not-found
     * error, so a caller cannot tell which case occurred.
     */
    private Mono<Subscription> loadForCustomer(Long customerId, Long subscriptionId) {
        return subscriptionRepository.findById(subscriptionId)
            .switchIfEmpty(Mono.error(() -> subscriptionNotFound(subscriptionId)))
            .filter(subscription -> subscription.getCustomerId().equals(customerId))
            .switchIfEmpty(Mono.error(() -> subscriptionNotFound(subscriptionId)));
    }

    /**
     * The target must exist and belong to the subscription's product. The current plan itself
     * passes this check, which is how quantity-only changes are requested.
     */
    private Mono<SubscriptionPlan> loadTargetPlan(Subscription subscription, Long targetPlanId) {
        if (targetPlanId == null) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.required", null,
                "targetPlanId is required"));
        }
        return planRepository.findById(targetPlanId)
            .switchIfEmpty(Mono.error(() -> planError(targetPlanId)))
            .filter(target -> target.getProductId().equals(subscription.getProductId()))
            .switchIfEmpty(Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notInProduct",
                new Object[] {targetPlanId},
                "Plan does not belong to the subscription's product")));
    }

    /**
     * CANCELLED and EXPIRED are the statuses treated as terminal by the cancel, checkout and
     * ownership paths.
     */
    private static boolean isTerminated(Subscription subscription) {
        return subscription.getStatus() == Status.CANCELLED
            || subscription.getStatus() == Status.EXPIRED;
    }

    private static BadRequestException terminatedError(Long subscriptionId) {
        return new BadRequestException(
            "problemDetail.ecommerce.subscription.alreadyTerminated",
            new Object[] {subscriptionId},
            "Subscription is already terminated: " + subscriptionId);
    }

    private static BadRequestException subscriptionNotFound(Long subscriptionId) {
        return new BadRequestException("problemDetail.ecommerce.subscription.notFound",
            new Object[] {subscriptionId},
            "Subscription not found: " + subscriptionId);
    }

    private static BadRequestException planError(Long planId) {
        return new BadRequestException("problemDetail.ecommerce.subscription.plan.notFound",
            new Object[] {planId},
            "Subscription plan not found: " + planId);
    }

    /**
     * The quote's block reason, when present, doubles as the problem-detail key; otherwise the
     * generic changeNotAllowed key is used.
     */
    private static BadRequestException notAllowed(ChangeQuoteResponse quote) {
        String reason = quote.blockReason() == null
            ? "problemDetail.ecommerce.subscription.changeNotAllowed" : quote.blockReason();
        return new BadRequestException(reason, null, "Change is not allowed: " + reason);
    }

    /**
     * The plan and quantity a stored change should be applied with, as resolved by resolveTarget.
     */
    private record ApplyTarget(SubscriptionPlan plan, int quantity) {
    }

    /**
     * The saved subscription plus the plan id and quantity it had before doApply, used to decide
     * which events to publish.
     */
    private record Applied(Subscription subscription, Long beforePlanId, Integer beforeQuantity) {
    }

    /**
     * Example with a monthly plan of period count 1, period S to E. If E is still in the future,
     * the period stays and paidThroughAt moves one month past its old value. If E has passed and
     * paidThroughAt equals E, the new period runs from E to E plus one month.
     */
    private void applyRenewalPeriod(Subscription subscription, SubscriptionPlan plan, Instant now) {
        Instant periodStart = subscription.getCurrentPeriodStartAt();
        Instant periodEnd = subscription.getCurrentPeriodEndAt();
        // paidThroughAt falls back to the period end, then to now.
        Instant basePaidThrough = subscription.getPaidThroughAt() != null
            ? subscription.getPaidThroughAt()
            : (periodEnd != null ? periodEnd : now);
        if (periodEnd != null && !periodEnd.isAfter(now)
            && (basePaidThrough == null || !basePaidThrough.isAfter(periodEnd))) {
            // The current period has ended and nothing beyond it is paid: the new period starts
            // at paidThroughAt.
            periodStart = basePaidThrough;
            // The new period is measured from basePaidThrough with the plan's interval.
            periodEnd = periodEnd(plan, periodStart);
        } else if (periodStart != null && periodEnd != null) {
            // Advance the period while it has ended and is still covered by paidThroughAt.
            while (!periodEnd.isAfter(now) && periodEnd.isBefore(basePaidThrough)) {
                periodStart = periodEnd;
                periodEnd = periodEnd(plan, periodStart);
            }
        }
        subscription.setCurrentPeriodStartAt(periodStart);
        subscription.setCurrentPeriodEndAt(periodEnd);
        // paidThroughAt is extended one plan interval from its base value, independent of where
        // the period landed. Example: a base of E plus one month becomes E plus two months.
        subscription.setPaidThroughAt(periodEnd(plan, basePaidThrough));
    }

    /**
     * Restarts the period at the given start and sets paidThroughAt to the new period end;
     * LIFETIME plans clear all three fields instead.
     */
    private void startNewPeriod(Subscription subscription, SubscriptionPlan plan, Instant start) {
        if (plan.getBillingMode() == BillingMode.LIFETIME) {
            subscription.setCurrentPeriodStartAt(null);
            subscription.setCurrentPeriodEndAt(null);
            subscription.setPaidThroughAt(null);
            return;
        }
        subscription.setCurrentPeriodStartAt(start);
        subscription.setCurrentPeriodEndAt(periodEnd(plan, start));
        subscription.setPaidThroughAt(subscription.getCurrentPeriodEndAt());
    }

    /**
     * Returns null for LIFETIME plans. A null period count counts as 1. YEARLY adds years; every
     * other billing period adds months.
     */
    private Instant periodEnd(SubscriptionPlan plan, Instant start) {
        if (plan.getBillingMode() == BillingMode.LIFETIME) {
            return null;
        }
        int count = plan.getPeriodCount() == null ? 1 : plan.getPeriodCount();
        if (plan.getBillingPeriod() == BillingPeriod.YEARLY) {
            // Calendar arithmetic in UTC clamps to month ends, so a start on the 31st plus one
            // month lands on the last day of a shorter month.
            return start.atZone(ZoneOffset.UTC).plusYears(count).toInstant();
        }
        return start.atZone(ZoneOffset.UTC).plusMonths(count).toInstant();
    }

    /**
     * Accepts any Number or a numeric String, and returns null for anything else, including
     * strings that do not parse.
     */
    private static Long asLong(Object value) {
        if (value instanceof Number n) {
            return n.longValue();
        }
        if (value instanceof String s) {
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The order lines and payable amount for a cycle order; the payable amount is the single plan
     * line's subtotal.
     */
    private record CycleOrderContent(List<OrderItem> items, BigDecimal payable) {
    }
}
