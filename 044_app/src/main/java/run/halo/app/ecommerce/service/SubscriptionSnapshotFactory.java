package run.halo.app.ecommerce.service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;

/**
 * Pure factory building presentation snapshots of a subscription: what was
 * bought ({@code target}) and its lifecycle dates ({@code period}).
 */
public final class SubscriptionSnapshotFactory {

    private SubscriptionSnapshotFactory() {
    }

    /**
     * Captures what the buyer bought — product, plan, variant, quantity.
     */
    public static Map<String, Object> buildTargetSnapshot(
        Subscription subscription, SubscriptionPlan plan, int quantity) {
        // A HashMap keeps no key order; period snapshots use LinkedHashMap so their keys stay in a
        // fixed order.
        var snapshot = new HashMap<String, Object>();
        snapshot.put("productId", subscription.getProductId());
        snapshot.put("productTitle", subscription.getTitle());
        snapshot.put("planId", plan.getId());
        snapshot.put("planName", plan.getName());
        snapshot.put("variantId", plan.getVariantId());
        snapshot.put("quantity", quantity);
        return snapshot;
    }

    /**
     * Projection of the lifecycle columns — status name plus the trial-start /
     * trial-end / period-start / period-end / paid-through dates. Missing values
     * are carried as {@code null}.
     */
    public static Map<String, Object> buildPeriodSnapshot(Subscription subscription) {
        var snapshot = new LinkedHashMap<String, Object>();
        // A null status stays null rather than throwing, so a snapshot can be built for a
        // subscription that has no status yet.
        snapshot.put("status",
            subscription.getStatus() == null ? null : subscription.getStatus().name());
        snapshot.put("trialStartAt", subscription.getTrialStartAt());
        snapshot.put("trialEndAt", subscription.getTrialEndAt());
        snapshot.put("currentPeriodStartAt", subscription.getCurrentPeriodStartAt());
        snapshot.put("currentPeriodEndAt", subscription.getCurrentPeriodEndAt());
        snapshot.put("paidThroughAt", subscription.getPaidThroughAt());
        return snapshot;
    }

    /**
     * Returns a copy of {@code snapshot} (or a fresh map when it is {@code null})
     * with {@code period} stored under the {@code "period"} key, without mutating
     * the input.
     */
    public static Map<String, Object> withPeriod(@Nullable Map<String, Object> snapshot,
        Map<String, Object> period) {
        // The input map is copied, never written to, so a snapshot the caller already holds stays
        // as it was; a null snapshot starts an empty map.
        var merged = snapshot == null
            ? new LinkedHashMap<String, Object>()
            : new LinkedHashMap<>(snapshot);
        // An existing "period" entry in the copy is replaced, not merged.
        merged.put("period", period);
        return merged;
    }

}
