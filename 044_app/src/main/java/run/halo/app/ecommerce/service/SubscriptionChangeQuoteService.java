/*
 * Builds a quote for moving a subscription to another plan and lists which plans it may move to.
 * Terminated or trialing subscriptions, a pending non-renewal change and an out-of-range quantity
 * all fail with BadRequestException. Choosing the current plan gives an unchanged quote. A
 * differing billing period, a downgrade or a missing enabled rule instead return a normal quote
 * marked as blocked. Allowed quotes take their fee from the matching rule, either computed by
 * fee() or prorated through SubscriptionChangeProration from variant prices and the clock.
 * SubscriptionDirectionResolver supplies direction and ranking.
 */
package run.halo.app.ecommerce.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ChangeDirection;
import run.halo.app.ecommerce.entity.ChangeFeeMode;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.entity.SubscriptionChangeRule;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.ChangeQuoteResponse;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;
import run.halo.app.ecommerce.repository.SubscriptionChangeRuleRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;

@Service
@RequiredArgsConstructor
public class SubscriptionChangeQuoteService {

    /**
     * These three keys travel as the reason inside a returned blocked quote, while the other keys
     * in this class go into thrown exceptions.
     */
    static final String DOWNGRADE_NOT_ALLOWED =
        "problemDetail.ecommerce.subscription.downgradeNotAllowed";
    static final String PERIOD_MISMATCH =
        "problemDetail.ecommerce.subscription.changePeriodMismatch";
    static final String RULE_NOT_FOUND =
        "problemDetail.ecommerce.subscription.changeRuleNotFound";
    private final SubscriptionChangeRepository changeRepository;
    private final SubscriptionChangeRuleRepository ruleRepository;
    private final SubscriptionPlanRepository planRepository;
    private final ProductVariantRepository variantRepository;
    private final SubscriptionDirectionResolver directionResolver;
    /**
     * This is the only time source for prorated charges; setClock replaces it so "now" can be
     * fixed.
     */
    private Clock clock = Clock.systemUTC();

    void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * The status checks fail before any repository access. assembleQuote is deferred so that it is
     * only built after the pending-change lookup completes empty. All failures come back as failed
     * Monos, not thrown exceptions.
     */
    public Mono<ChangeQuoteResponse> quote(Subscription subscription, SubscriptionPlan target) {
        if (isTerminated(subscription)) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.alreadyTerminated",
                new Object[] {subscription.getId()},
                "Subscription is already terminated: " + subscription.getId()
            ));
        }
        if (subscription.getStatus() == Subscription.Status.TRIALING) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.changeNotAllowedInTrial",
                new Object[] {subscription.getId()},
                "Plan changes are not allowed during trial"
            ));
        }
        return requireNoBlockingChange(subscription.getId())
            .then(Mono.defer(() -> assembleQuote(subscription, target)));
    }

    /**
     * Completes empty when no pending change other than a renewal exists, and fails with
     * pendingChangeError otherwise.
     */
    public Mono<Void> requireNoBlockingChange(Long subscriptionId) {
        return pendingChangeExists(subscriptionId)
            .flatMap(hasPending -> hasPending
                ? Mono.error(pendingChangeError(subscriptionId))
                : Mono.<Void>empty());
    }

    /**
     * Applies the quote's plan gates, but not the status or pending checks: same billing period,
     * rank not below the current plan, quantity within range, and an enabled rule from the current
     * plan. Fails if the current plan id does not exist.
     */
    public Mono<Set<Long>> changeableTargetPlanIds(
        Long productId,
        Long currentPlanId,
        int quantity
    ) {
        return planRepository.findById(currentPlanId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notFound",
                new Object[] {currentPlanId},
                "Current subscription plan not found: " + currentPlanId
            )))
            .flatMap(currentPlan -> Mono.zip(
                planRepository.findByProductIdOrderBySortOrderAscIdAsc(productId).collectList(),
                ruleRepository.findByProductIdAndFromPlanIdAndEnabledTrue(productId, currentPlanId)
                    .map(SubscriptionChangeRule::getToPlanId)
                    .collect(Collectors.toSet())
            ).flatMap(candidates -> {
                // The current plan is appended if the product list lacks it, so the resolver ranks
                // it too. It is then removed from the result by id.
                var allPlans = new ArrayList<>(candidates.getT1());
                if (allPlans.stream()
                    .noneMatch(plan -> currentPlanId.equals(plan.getId()))) {
                    allPlans.add(currentPlan);
                }
                var ruleTargets = candidates.getT2();
                return directionResolver.rankByPlanId(allPlans)
                    .map(ranks -> {
                        // Unranked plans count as 0. Example: with current rank 2, candidates
                        // ranked 2 or higher survive, so lateral moves are kept and lower ones
                        // drop.
                        var currentRank = ranks.getOrDefault(currentPlanId, 0);
                        return allPlans.stream()
                            .filter(plan -> !currentPlanId.equals(plan.getId()))
                            .filter(currentPlan::hasSameBillingPeriodAs)
                            .filter(plan -> ranks.getOrDefault(plan.getId(), 0) >= currentRank)
                            .filter(plan -> quantity >= plan.getMinQuantity()
                                && quantity <= plan.getMaxQuantity())
                            .map(SubscriptionPlan::getId)
                            .filter(ruleTargets::contains)
                            .collect(Collectors.toUnmodifiableSet());
                    });
            }));
    }

    /**
     * Order: the same plan short-circuits with no lookup, then the quantity range is checked
     * against the target before the current plan is loaded, and finally the resolver's direction
     * feeds planChangeQuote.
     */
    private Mono<ChangeQuoteResponse> assembleQuote(
        Subscription subscription,
        SubscriptionPlan target
    ) {
        if (target.getId().equals(subscription.getPlanId())) {
            return Mono.just(unchanged());
        }

        var quantity = subscription.getQuantity();
        // Bounds are inclusive; with min 1 and max 5, quantity 5 passes and 6 fails.
        if (quantity < target.getMinQuantity() || quantity > target.getMaxQuantity()) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.quantityOutOfRange",
                new Object[] {quantity, target.getMinQuantity(), target.getMaxQuantity()},
                "Subscription quantity out of target plan range: " + quantity
            ));
        }

        return planRepository.findById(subscription.getPlanId())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notFound",
                new Object[] {subscription.getPlanId()},
                "Current subscription plan not found: " + subscription.getPlanId()
            )))
            .flatMap(currentPlan -> directionResolver.resolve(currentPlan, target)
                .flatMap(direction -> planChangeQuote(
                    subscription,
                    currentPlan,
                    target,
                    quantity,
                    direction
                )));
    }

    /**
     * The period check comes first, so a downgrade across periods reports PERIOD_MISMATCH. Only an
     * enabled rule for this exact product, from-plan and to-plan triple allows the change. Without
     * one, the result is a blocked quote, not an error.
     */
    private Mono<ChangeQuoteResponse> planChangeQuote(
        Subscription subscription,
        SubscriptionPlan currentPlan,
        SubscriptionPlan target,
        int quantity,
        ChangeDirection direction
    ) {
        if (!currentPlan.hasSameBillingPeriodAs(target)) {
            return Mono.just(blocked(direction, PERIOD_MISMATCH));
        }
        if (direction.isDowngrade()) {
            return Mono.just(blocked(direction, DOWNGRADE_NOT_ALLOWED));
        }

        return ruleRepository.findByProductIdAndFromPlanIdAndToPlanIdAndEnabledTrue(
                subscription.getProductId(),
                currentPlan.getId(),
                target.getId()
            )
            .flatMap(rule -> quoteWithRule(
                subscription,
                currentPlan,
                target,
                quantity,
                direction,
                rule
            ))
            .switchIfEmpty(Mono.fromSupplier(() -> blocked(
                direction,
                RULE_NOT_FOUND
            )));
    }

    private Mono<ChangeQuoteResponse> quoteWithRule(
        Subscription subscription,
        SubscriptionPlan currentPlan,
        SubscriptionPlan target,
        int quantity,
        ChangeDirection direction,
        SubscriptionChangeRule rule
    ) {
        // A rule without a mode falls back to FREE, which fee() prices at 0.00.
        var feeMode = feeMode(rule);
        if (feeMode != ChangeFeeMode.PRORATED) {
            return Mono.just(new ChangeQuoteResponse(
                true,
                direction,
                feeMode,
                fee(rule, quantity),
                true,
                null
            ));
        }

        // The subscription quantity is used on both sides, so only the unit price difference and
        // the remaining time decide the charge.
        return proratedCharge(subscription, currentPlan, target)
            .map(charge -> new ChangeQuoteResponse(
                true,
                direction,
                feeMode,
                charge,
                true,
                null
            ));
    }

    private Mono<BigDecimal> proratedCharge(
        Subscription subscription,
        SubscriptionPlan currentPlan,
        SubscriptionPlan target
    ) {
        var quantity = subscription.getQuantity();
        // zip keeps the order: T1 is the current price and T2 the target price, matching charge's
        // target-then-current arguments.
        return Mono.zip(priceOf(currentPlan.getVariantId()), priceOf(target.getVariantId()))
            .map(prices -> SubscriptionChangeProration.charge(
                prices.getT2(),
                quantity,
                prices.getT1(),
                quantity,
                subscription.getCurrentPeriodStartAt(),
                subscription.getCurrentPeriodEndAt(),
                clock.instant()
            ));
    }

    /**
     * A plan without a variant, a missing variant and a null price all count as 0.00 rather than
     * failing, so a zero-priced current plan credits nothing.
     */
    private Mono<BigDecimal> priceOf(Long variantId) {
        if (variantId == null) {
            return Mono.just(money(BigDecimal.ZERO));
        }
        return variantRepository.findById(variantId)
            .map(variant -> variant.getPrice() == null ? money(BigDecimal.ZERO) : variant.getPrice())
            .defaultIfEmpty(money(BigDecimal.ZERO));
    }

    /**
     * Quote for choosing the current plan: not a change, lateral, free, zero amount and allowed.
     */
    private static ChangeQuoteResponse unchanged() {
        return new ChangeQuoteResponse(
            false,
            ChangeDirection.LATERAL,
            ChangeFeeMode.FREE,
            money(BigDecimal.ZERO),
            true,
            null
        );
    }

    /**
     * Still a change in the resolved direction, but disallowed, with a zero fee and the reason
     * key.
     */
    private static ChangeQuoteResponse blocked(
        ChangeDirection direction,
        String blockReason
    ) {
        return new ChangeQuoteResponse(
            true,
            direction,
            ChangeFeeMode.FREE,
            money(BigDecimal.ZERO),
            false,
            blockReason
        );
    }

    /**
     * Only CANCELLED and EXPIRED count as terminated; other statuses go on to the trial and
     * pending checks.
     */
    private static boolean isTerminated(Subscription subscription) {
        return subscription.getStatus() == Subscription.Status.CANCELLED
            || subscription.getStatus() == Subscription.Status.EXPIRED;
    }

    /**
     * A null rule, or a rule without a mode, yields FREE.
     */
    static ChangeFeeMode feeMode(SubscriptionChangeRule rule) {
        return rule != null && rule.getFeeMode() != null
            ? rule.getFeeMode()
            : ChangeFeeMode.FREE;
    }

    /**
     * Charges the rule amount times the quantity only in FIXED_FEE mode, with a negative amount or
     * quantity clamped to zero. A null rule never reaches getFeeAmount because the mode check
     * fails first. Example: 2.505 x 3 = 7.515, rounded to 7.52.
     */
    static BigDecimal fee(SubscriptionChangeRule rule, int quantity) {
        if (feeMode(rule) == ChangeFeeMode.FIXED_FEE && rule.getFeeAmount() != null) {
            return money(rule.getFeeAmount()
                .max(BigDecimal.ZERO)
                .multiply(BigDecimal.valueOf(Math.max(quantity, 0))));
        }
        return money(BigDecimal.ZERO);
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Renewal changes are ignored, so a pending renewal does not block a plan change, but any
     * other pending change does.
     */
    private Mono<Boolean> pendingChangeExists(Long subscriptionId) {
        return changeRepository.findBySubscriptionIdAndStatus(
                subscriptionId,
                SubscriptionChange.Status.PENDING
            )
            .filter(change -> change.getType() != SubscriptionChange.Type.RENEWAL)
            .hasElements();
    }

    /**
     * Public and static, so other code can raise the same error with the subscription id as the
     * message argument.
     */
    public static BadRequestException pendingChangeError(Long subscriptionId) {
        return new BadRequestException(
            "problemDetail.ecommerce.subscription.pendingChangeExists",
            new Object[] {subscriptionId},
            "A pending change already exists for subscription: " + subscriptionId
        );
    }
}
