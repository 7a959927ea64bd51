/*
 * Moves stored subscriptions through their lifecycle on a schedule: overdue trials are expired,
 * renewal reminders are sent, ACTIVE periods are rolled forward or back to match paid coverage,
 * and past-due subscriptions are expired once their grace days run out. Each step reads
 * subscriptions by status from the repository, looks up the plan, and either saves updated period
 * bounds itself or hands the state change to the change service. Steps handle subscriptions one at
 * a time with concatMap, and failures from the change service are logged and completed so later
 * subscriptions and steps still run. Paid pending changes are applied last.
 */
package run.halo.app.ecommerce.schedule;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.SubscriptionChangeService;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;

/** Drives subscription lifecycle on a fixed delay: trials, renewals, and period rollover. */
@Slf4j
@Component
@RequiredArgsConstructor
class SubscriptionScheduler {

    /**
     * Collaborators injected through the Lombok-generated constructor; the scheduler keeps no
     * state of its own between runs.
     */
    private final SubscriptionRepository subscriptionRepository;
    private final SubscriptionChangeRepository changeRepository;
    private final SubscriptionPolicyResolver policyResolver;
    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionChangeService changeService;

    @Scheduled(fixedDelay = 60_000)
    Mono<Void> processDueSubscriptions() {
        // One instant is taken per run so every step judges deadlines against the same moment.
        // Steps run one after another in this order: period ends roll periods forward before
        // alignment and grace checks see them, and paid pending changes run last.
        return Mono.fromSupplier(Instant::now).flatMap(now -> processTrialExpiries(now)
            .then(processRenewalReminders(now))
            .then(processPeriodEnds(now))
            .then(processPeriodAlignment(now))
            .then(processGracePeriods(now))
            .then(processPaidPendingChanges()));
    }

    /**
     * A trial whose {@code trialEndAt} has passed, plus its grace days (at least one), is
     * expired.
     */
    Mono<Void> processTrialExpiries(Instant now) {
        // The filter only admits trials whose end is at or before now; the grace deadline is
        // checked later per plan, so a trial can pass this filter for several runs before it
        // expires.
        return subscriptionRepository.findByStatus(Subscription.Status.TRIALING)
            .filter(subscription -> subscription.getTrialEndAt() != null
                && !subscription.getTrialEndAt().isAfter(now))
            .concatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.fromRunnable(() ->
                    log.warn("Subscription plan {} not found for subscription {}",
                        subscription.getPlanId(), subscription.getId())))
                .flatMap(plan -> expireTrialIfOverdue(subscription, plan, now)))
            .then();
    }

    /**
     * Expires the trial only when now is at or after trialEndAt plus the grace days, with the day
     * count forced to at least one.
     */
    private Mono<Void> expireTrialIfOverdue(Subscription subscription,
        SubscriptionPlan plan, Instant now) {
        // A null or zero grace setting still gives one day, e.g. trialEndAt Jan 10 00:00 with
        // grace 0 makes the deadline Jan 11 00:00.
        var graceDays = Math.max(
            plan.getGracePeriodDays() == null ? 0 : plan.getGracePeriodDays(), 1);
        var expireDeadline = subscription.getTrialEndAt().plus(graceDays, ChronoUnit.DAYS);
        if (now.isBefore(expireDeadline)) {
            return Mono.empty();
        }
        // A failed expire is logged and turned into completion so the remaining trials are still
        // processed.
        return changeService.expire(subscription.getId(), now)
            .doOnError(e -> log.warn("Trial expire failed for subscription {}",
                subscription.getId(), e))
            .onErrorComplete();
    }

    /**
     * Reminds ACTIVE/TRIALING subscriptions whose renewal lead window has opened. The reminder
     * fires once per renewal anchor ({@code renewalRemindedForAt}).
     */
    Mono<Void> processRenewalReminders(Instant now) {
        // Trialing subscriptions are handled before active ones, each status in its own pass over
        // the repository.
        return remindExpiring(Subscription.Status.TRIALING, now)
            .then(remindExpiring(Subscription.Status.ACTIVE, now));
    }

    /**
     * Subscriptions set to cancel at period end, or already reminded for their current anchor, are
     * dropped before any plan lookup; a missing plan silently skips the subscription.
     */
    private Mono<Void> remindExpiring(Subscription.Status status, Instant now) {
        return subscriptionRepository.findByStatus(status)
            .filter(subscription -> !Boolean.TRUE.equals(subscription.getCancelAtPeriodEnd()))
            .filter(subscription -> !Objects.equals(
                subscription.renewalAnchor(), subscription.getRenewalRemindedForAt()))
            .concatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.empty())
                .flatMap(plan -> {
                    // Only SUBSCRIPTION billing mode gets reminders.
                    if (plan.getBillingMode() != SubscriptionPlan.BillingMode.SUBSCRIPTION) {
                        return Mono.empty();
                    }
                    var anchor = subscription.renewalAnchor();
                    // With no anchor, or an anchor already reached, there is nothing left to
                    // remind about.
                    if (anchor == null || !now.isBefore(anchor)) {
                        return Mono.empty();
                    }
                    // The lead window comes from the product's policy, so an empty policy result
                    // skips the reminder.
                    return policyResolver.resolve(subscription.getProductId())
                        .flatMap(policy -> {
                            // Example: anchor Mar 10 with 7 lead days gives a window opening Mar
                            // 3, so runs from Mar 3 until just before Mar 10 qualify.
                            var leadStart = anchor.minus(policy.getRenewalLeadDays(),
                                ChronoUnit.DAYS);
                            if (now.isBefore(leadStart)) {
                                return Mono.empty();
                            }
                            // The anchor is passed along with the id; it is the value the second
                            // filter compares against renewalRemindedForAt.
                            return changeService.remindRenewal(subscription.getId(), anchor)
                                .doOnError(e -> log.warn(
                                    "Renewal reminder failed for subscription {}",
                                    subscription.getId(), e))
                                .onErrorComplete();
                        });
                }))
            .then();
    }

    /**
     * When the end of a period is reached and paid coverage extends beyond it, the period rolls
     * forward interval by interval until it ends after now or reaches the paid-through instant;
     * if coverage has already run out, the subscription is then expired or cancelled. Without
     * further coverage it is expired or cancelled right away.
     */
    Mono<Void> processPeriodEnds(Instant now) {
        // Only ACTIVE subscriptions whose current period end is at or before now are rolled; a
        // missing plan is logged and skipped.
        return subscriptionRepository.findByStatus(Subscription.Status.ACTIVE)
            .filter(subscription -> subscription.getCurrentPeriodEndAt() != null
                && !subscription.getCurrentPeriodEndAt().isAfter(now))
            .concatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.fromRunnable(() ->
                    log.warn("Subscription plan {} not found for subscription {}",
                        subscription.getPlanId(), subscription.getId())))
                .flatMap(plan -> {
                    // Without a recorded paid-through instant, coverage is taken to end with the
                    // current period.
                    var paidThrough = subscription.getPaidThroughAt() != null
                        ? subscription.getPaidThroughAt()
                        : subscription.getCurrentPeriodEndAt();
                    // Coverage that does not reach past the ended period means no roll forward is
                    // possible.
                    if (paidThrough == null
                        || !paidThrough.isAfter(subscription.getCurrentPeriodEndAt())) {
                        return expireOrCancel(subscription.getId(), now);
                    }
                    // Step forward one plan interval at a time until the period ends after now
                    // or reaches the paid-through instant.
                    var periodStart = subscription.getCurrentPeriodEndAt();
                    // The new period starts where the old one ended.
                    var periodEnd = periodEnd(plan, periodStart);
                    // Example: monthly plan, period ended Jan 1, paid through Apr 1, now Feb 15:
                    // Jan 1–Feb 1 is not after now, so it steps to Feb 1–Mar 1 and stops because
                    // Mar 1 is after now.
                    while (!periodEnd.isAfter(now) && periodEnd.isBefore(paidThrough)) {
                        periodStart = periodEnd;
                        periodEnd = periodEnd(plan, periodStart);
                    }
                    // The rolled bounds are saved even when coverage has lapsed, so the
                    // subscription ends on its last paid period.
                    subscription.setCurrentPeriodStartAt(periodStart);
                    subscription.setCurrentPeriodEndAt(periodEnd);
                    subscription.setUpdatedAt(now);
                    // If paid-through is at or before now, e.g. paid through Feb 1 with now Mar
                    // 15, the Jan 1–Feb 1 period is saved and then expire-or-cancel runs.
                    return subscriptionRepository.save(subscription)
                        .then(paidThrough.isAfter(now)
                            ? Mono.<Void>empty()
                            : expireOrCancel(subscription.getId(), now));
                }))
            .then();
    }

    /**
     * Shared by both period-end branches; errors are logged and completed so other subscriptions
     * continue.
     */
    private Mono<Void> expireOrCancel(Long subscriptionId, Instant now) {
        return changeService.expireOrCancelAtPeriodEnd(subscriptionId, now)
            .doOnError(e -> log.warn("Period-end handling failed for subscription {}",
                subscriptionId, e))
            .onErrorComplete();
    }

    /**
     * When the current period starts in the future, roll it backward interval by interval until
     * it starts at or before now.
     */
    Mono<Void> processPeriodAlignment(Instant now) {
        // Only ACTIVE subscriptions whose whole current period lies after now are realigned; a
        // missing plan silently skips the subscription.
        return subscriptionRepository.findByStatus(Subscription.Status.ACTIVE)
            .filter(subscription -> subscription.getCurrentPeriodEndAt() != null
                && subscription.getCurrentPeriodEndAt().isAfter(now)
                && subscription.getCurrentPeriodStartAt() != null
                && subscription.getCurrentPeriodStartAt().isAfter(now))
            .concatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.empty())
                .flatMap(plan -> {
                    // Each step back makes the previous start the new end.
                    var periodStart = subscription.getCurrentPeriodStartAt();
                    var periodEnd = subscription.getCurrentPeriodEndAt();
                    // Example: monthly plan, period Mar 1–Apr 1, now Jan 15: first step gives Feb
                    // 1–Mar 1, second gives Jan 1–Feb 1, and the loop stops because Jan 1 is not
                    // after now.
                    while (periodStart.isAfter(now)) {
                        periodEnd = periodStart;
                        periodStart = minusPeriod(plan, periodStart);
                    }
                    subscription.setCurrentPeriodStartAt(periodStart);
                    subscription.setCurrentPeriodEndAt(periodEnd);
                    subscription.setUpdatedAt(now);
                    // Saved once with the final bounds; only the start and end change, so
                    // paid-through coverage is untouched.
                    return subscriptionRepository.save(subscription).then();
                }))
            .then();
    }

    /** A past-due subscription whose grace coverage has elapsed is expired. */
    Mono<Void> processGracePeriods(Instant now) {
        // Every PAST_DUE subscription is checked each run; a missing plan skips it without
        // logging.
        return subscriptionRepository.findByStatus(Subscription.Status.PAST_DUE)
            .concatMap(subscription -> planRepository.findById(subscription.getPlanId())
                .flatMap(plan -> {
                    // Unlike trials, a null grace setting here means zero days with no minimum.
                    var graceDays = plan.getGracePeriodDays() == null
                        ? 0 : plan.getGracePeriodDays();
                    var coveredUntil = subscription.getPaidThroughAt() != null
                        ? subscription.getPaidThroughAt()
                        : subscription.getCurrentPeriodEndAt();
                    // Without any coverage instant the deadline is now itself, so the subscription
                    // expires on this run.
                    var deadline = coveredUntil == null
                        ? now
                        : coveredUntil.plus(graceDays, ChronoUnit.DAYS);
                    // Reaching the deadline exactly counts as elapsed, e.g. paid through Jan 10
                    // with 3 grace days expires at or after Jan 13 00:00.
                    if (deadline.isBefore(now) || deadline.equals(now)) {
                        // Errors here are logged and swallowed, like the other steps, so one
                        // failure cannot stop the rest of the run.
                        return changeService.expire(subscription.getId(), now)
                            .doOnError(e -> log.warn("Grace expire failed for subscription {}",
                                subscription.getId(), e))
                            .onErrorComplete();
                    }
                    return Mono.empty();
                }))
            .then();
    }

    /**
     * Finds PENDING changes that already carry an order id and asks the change service to apply
     * each one in turn, logging and skipping any that fail.
     */
    Mono<Void> processPaidPendingChanges() {
        return changeRepository.findByStatusAndOrderIdNotNull(SubscriptionChange.Status.PENDING)
            .concatMap(change -> changeService.applyPaidPendingChange(change.getId())
                .doOnError(e -> log.warn("Paid pending change {} failed",
                    change.getId(), e))
                .onErrorComplete())
            .then();
    }

    /**
     * LIFETIME plans have no period end and yield null.
     */
    private Instant periodEnd(SubscriptionPlan plan, Instant start) {
        if (plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME) {
            return null;
        }
        // A null period count means one interval; the end is computed in UTC calendar terms, so
        // Jan 31 plus one month lands on the last day of February.
        var count = plan.getPeriodCount() == null ? 1 : plan.getPeriodCount();
        if (plan.getBillingPeriod() == SubscriptionPlan.BillingPeriod.YEARLY) {
            return start.atZone(ZoneOffset.UTC).plusYears(count).toInstant();
        }
        return start.atZone(ZoneOffset.UTC).plusMonths(count).toInstant();
    }

    /**
     * Mirror of periodEnd used only by alignment; it has no LIFETIME case and always steps back by
     * the plan's years or months.
     */
    private Instant minusPeriod(SubscriptionPlan plan, Instant start) {
        var count = plan.getPeriodCount() == null ? 1 : plan.getPeriodCount();
        if (plan.getBillingPeriod() == SubscriptionPlan.BillingPeriod.YEARLY) {
            return start.atZone(ZoneOffset.UTC).minusYears(count).toInstant();
        }
        return start.atZone(ZoneOffset.UTC).minusMonths(count).toInstant();
    }
}
