package run.halo.app.ecommerce.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ChangeDirection;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionTier;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionTierRepository;

/**
 * Resolves a plan change into {@link ChangeDirection} by comparing subscription-tier
 * sort order.
 *
 * <p>Lifetime plans sort above every other plan: a
 * {@link SubscriptionPlan.BillingMode#LIFETIME} plan is ranked {@link Integer#MAX_VALUE}
 * without a tier lookup.
 *
 * <p>The batch {@link #rankByPlanId(Collection)} variant loads all needed tiers in one
 * query instead of one per plan.
 */
@Component
@RequiredArgsConstructor
public class SubscriptionDirectionResolver {

    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionTierRepository tierRepository;

    /** Rank of a lifetime plan; sorts above every tier-ranked plan. */
    private static final int LIFETIME_RANK = Integer.MAX_VALUE;

    /** Derive the {@link ChangeDirection} from current plan rank to target plan rank. */
    public Mono<ChangeDirection> resolve(Subscription subscription, SubscriptionPlan targetPlan) {
        // A subscription whose stored plan row is gone fails with a bad-request error instead of
        // resolving to a direction.
        return planRepository.findById(subscription.getPlanId())
                .switchIfEmpty(Mono.error(planNotFound(subscription.getPlanId())))
                .flatMap(currentPlan -> resolve(currentPlan, targetPlan));
    }

    /** Derive the {@link ChangeDirection} from an explicit current plan to a target plan. */
    public Mono<ChangeDirection> resolve(SubscriptionPlan fromPlan, SubscriptionPlan toPlan) {
        // The current plan uses the lenient rank, where a missing tier counts as 0, while the
        // target uses the strict one, so only a bad target plan is rejected.
        return Mono.zip(rank(fromPlan), targetRank(toPlan))
                .map(ranks -> {
                    var from = ranks.getT1();
                    var to = ranks.getT2();
                    // Equal ranks give LATERAL; for example, two lifetime plans both rank
                    // Integer.MAX_VALUE and never count as an upgrade.
                    if (to > from) {
                        return ChangeDirection.UPGRADE;
                    }
                    return to < from ? ChangeDirection.DOWNGRADE : ChangeDirection.LATERAL;
                });
    }

    /**
     * Sort-rank of each plan keyed by plan id — a batch variant of {@link #rank} over
     * many plans that avoids a per-plan tier query.
     */
    public Mono<Map<Long, Integer>> rankByPlanId(Collection<SubscriptionPlan> plans) {
        // Lifetime plans and plans with no tier are left out of the query; distinct keeps plans
        // that share a tier from asking for it twice.
        var tierIds = plans.stream()
                .filter(plan -> plan.getBillingMode() != SubscriptionPlan.BillingMode.LIFETIME)
                .map(SubscriptionPlan::getTierId)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
        // An empty id list still yields an empty map, so every non-lifetime plan then ranks 0.
        return tierRepository.findAllById(tierIds)
                .collectMap(SubscriptionTier::getId, SubscriptionDirectionResolver::sortOrder)
                .map(sortOrders -> {
                    var ranks = new HashMap<Long, Integer>();
                    for (SubscriptionPlan plan : plans) {
                        // Plans with the same id collapse to one entry, and the last one wins.
                        ranks.put(plan.getId(), rankOf(plan, sortOrders));
                    }
                    return ranks;
                });
    }

    /** Pure rank lookup against a pre-loaded tier → sort_order map; no DB access. */
    private static int rankOf(SubscriptionPlan plan, Map<Long, Integer> sortOrders) {
        if (plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME) {
            return LIFETIME_RANK;
        }
        // A null or unknown tier id ranks 0, the same as rank(SubscriptionPlan) gives without the
        // batch.
        return sortOrders.getOrDefault(plan.getTierId(), 0);
    }

    /** Rank of a plan's sort order; {@link #LIFETIME_RANK} for lifetime plans. */
    private Mono<Integer> rank(SubscriptionPlan plan) {
        if (plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME) {
            return Mono.just(LIFETIME_RANK);
        }
        // A plan with no tier ranks 0, so it ties with a tier whose sort order is 0 or null.
        if (plan.getTierId() == null) {
            return Mono.just(0);
        }
        return tierRepository.findById(plan.getTierId())
                .map(SubscriptionDirectionResolver::sortOrder)
                .defaultIfEmpty(0);
    }

    /**
     * Rank of a target plan during direction resolution. Mirrors {@link #rank(SubscriptionPlan)}
     * for lifetime plans, but treats a missing or unknown tier as an error rather than
     * equating it to sort 0.
     */
    private Mono<Integer> targetRank(SubscriptionPlan plan) {
        if (plan.getBillingMode() == SubscriptionPlan.BillingMode.LIFETIME) {
            return Mono.just(LIFETIME_RANK);
        }
        if (plan.getTierId() == null) {
            // The message and argument carry a null id here, because the plan names no tier.
            return Mono.error(tierNotFound(null));
        }
        return tierRepository.findById(plan.getTierId())
                .switchIfEmpty(Mono.error(tierNotFound(plan.getTierId())))
                .map(SubscriptionDirectionResolver::sortOrder);
    }

    /**
     * A null sort order counts as 0, so it ties with an explicit 0.
     */
    private static int sortOrder(SubscriptionTier tier) {
        return tier.getSortOrder() == null ? 0 : tier.getSortOrder();
    }

    private static BadRequestException planNotFound(Long planId) {
        return new BadRequestException("problemDetail.ecommerce.subscription.plan.notFound",
                new Object[]{planId}, "Subscription plan not found: " + planId);
    }

    private static BadRequestException tierNotFound(@Nullable Long tierId) {
        return new BadRequestException("problemDetail.ecommerce.subscription.tier.notFound",
                new Object[]{tierId}, "Subscription tier not found: " + tierId);
    }
}
