package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.model.UpcomingRenewal;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;

/**
 * Looks up the next renewal (or trial conversion) a live subscription will
 * attempt. Resolves both the charge date (the renewal anchor) and the charge
 * amount the renewal order will be billed for.
 *
 * <p>When the subscription already carries a PENDING renewal / trial-convert
 * {@link SubscriptionChange} with an unpaid order, that order's
 * {@code payableAmount} is reused verbatim. Otherwise it falls back to the
 * plan's {@code price * quantity}.</p>
 *
 * <p>Cancel-at-period-end subscriptions and statuses other than trialing /
 * active / past-due yield {@link Mono#empty()}.</p>
 */
@Component
@RequiredArgsConstructor
public class UpcomingRenewalFactory {

    private final SubscriptionPlanService planService;
    private final SubscriptionChangeRepository changeRepository;
    private final OrderRepository orderRepository;

    public Mono<UpcomingRenewal> resolve(Subscription subscription) {
        if (!eligible(subscription)) {
            return Mono.empty();
        }
        // A failed plan lookup is swallowed into empty, so an unknown plan means "no upcoming
        // renewal" rather than an error.
        return planService.get(subscription.getPlanId())
            .onErrorResume(ex -> Mono.empty())
            .flatMap(plan -> {
                // One-off billing modes have no renewal to preview.
                if (plan.billingMode() != SubscriptionPlan.BillingMode.SUBSCRIPTION) {
                    return Mono.empty();
                }
                var at = subscription.renewalAnchor();
                if (at == null) {
                    return Mono.empty();
                }
                // A trialing subscription's next charge converts the trial; every other eligible
                // status renews.
                var kind = subscription.getStatus() == Subscription.Status.TRIALING
                    ? UpcomingRenewal.Kind.TRIAL_CONVERT
                    : UpcomingRenewal.Kind.RENEWAL;
                return resolveAmount(subscription, plan, kind)
                    .map(amount -> new UpcomingRenewal(kind, amount, at));
            });
    }

    private static boolean eligible(Subscription subscription) {
        // Null counts as not cancelling; only an explicit TRUE excludes the subscription.
        if (Boolean.TRUE.equals(subscription.getCancelAtPeriodEnd())) {
            return false;
        }
        var status = subscription.getStatus();
        return status == Subscription.Status.TRIALING
            || status == Subscription.Status.ACTIVE
            || status == Subscription.Status.PAST_DUE;
    }

    /**
     * Charge amount for the next renewal: the amount locked on the pending
     * renewal / trial-convert change order when one exists, otherwise the
     * plan's {@code price * quantity}.
     */
    private Mono<BigDecimal> resolveAmount(Subscription subscription,
        SubscriptionPlanResponse plan, UpcomingRenewal.Kind kind) {
        // The defer keeps the catalog price from being computed unless no locked order amount is
        // found.
        return lockedOrderAmount(subscription.getId(), kind)
            .switchIfEmpty(Mono.defer(() -> catalogAmount(subscription, plan)));
    }

    /**
     * Amount on the subscription's pending renewal / trial-convert
     * {@link SubscriptionChange}, when the charge has been scheduled but not yet
     * paid. {@code empty} when no such row exists, the order is already paid,
     * or the order carries no amount.
     */
    private Mono<BigDecimal> lockedOrderAmount(Long subscriptionId,
        UpcomingRenewal.Kind kind) {
        var expectedType = kind == UpcomingRenewal.Kind.TRIAL_CONVERT
            ? SubscriptionChange.Type.TRIAL_CONVERT
            : SubscriptionChange.Type.RENEWAL;
        // Only the newest PENDING change is looked at; if its type differs from the expected kind,
        // the catalog price is used even when an older matching change exists.
        return changeRepository
            .findFirstBySubscriptionIdAndStatusOrderByIdDesc(subscriptionId,
                SubscriptionChange.Status.PENDING)
            .filter(change -> change.getType() == expectedType
                && change.getOrderId() != null)
            .flatMap(change -> orderRepository.findById(change.getOrderId())
                .filter(order -> order.getPaymentStatus()
                    != Order.OrderPaymentStatus.PAID)
                .mapNotNull(Order::getPayableAmount));
    }

    /**
     * {@code price * quantity} from the plan catalog entry; a missing quantity
     * counts as 1 and a missing price as zero.
     */
    private Mono<BigDecimal> catalogAmount(Subscription subscription,
        SubscriptionPlanResponse plan) {
        // Example: price 9.90 with quantity null gives 9.90; with quantity 3 it gives 29.70.
        var quantity = subscription.getQuantity() == null ? 1 : subscription.getQuantity();
        var planPrice = plan.price() == null ? BigDecimal.ZERO : plan.price();
        return Mono.just(planPrice.multiply(BigDecimal.valueOf(quantity)));
    }

}
