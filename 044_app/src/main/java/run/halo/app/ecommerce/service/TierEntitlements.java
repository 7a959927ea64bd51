package run.halo.app.ecommerce.service;

import java.util.Map;

import run.halo.app.ecommerce.entity.SubscriptionTier;

/**
 * Resolves the JSONB {@code entitlements} of a {@link SubscriptionTier} as a
 * typed map. A {@code null} tier, a {@code null} entitlements wrapper, or
 * {@code null} data all collapse to an empty map so callers can do single-key
 * lookups without repeating the unwrap-and-cast boilerplate.
 *
 * <p>The {@code data} field is already a JSON-decoded {@code Map}; the unchecked
 * cast is the single place that assumption is encoded.</p>
 */
public final class TierEntitlements {

    private TierEntitlements() {
    }

    /**
     * The cast is unchecked: a non-map data value fails only when it is cast here, and wrong value
     * types fail later at the caller.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> of(SubscriptionTier tier) {
        if (tier == null || tier.getEntitlements() == null
            || tier.getEntitlements().getData() == null) {
            // Map.of() is immutable, so callers must not write into the result.
            return Map.of();
        }
        // The stored map itself is returned, not a copy, so writing to it changes the tier's
        // entitlements.
        return (Map<String, Object>) tier.getEntitlements().getData();
    }

}
