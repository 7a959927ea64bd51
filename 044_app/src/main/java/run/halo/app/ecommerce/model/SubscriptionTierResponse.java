/*
 * Converts a stored subscription tier into a response record. Its entitlements and metadata are
 * unwrapped through two helpers that fall back to an empty immutable map, so neither is null when
 * the record is built by from. withoutEntitlements returns a copy whose entitlements map is empty,
 * and the NON_EMPTY rule then drops it from JSON, while metadata is always serialized.
 */
package run.halo.app.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.Instant;
import java.util.Map;

import run.halo.app.ecommerce.entity.SubscriptionTier;

public record SubscriptionTierResponse(
    Long id,
    Long productId,
    String name,
    String handle,
    Integer sortOrder,
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    Map<String, Object> entitlements,
    Map<String, Object> metadata,
    Instant createdAt,
    Instant updatedAt
) {
    public static SubscriptionTierResponse from(SubscriptionTier tier) {
        return new SubscriptionTierResponse(
            tier.getId(),
            tier.getProductId(),
            tier.getName(),
            tier.getHandle(),
            tier.getSortOrder(),
            entitlementsOf(tier),
            metadataOf(tier),
            tier.getCreatedAt(),
            tier.getUpdatedAt()
        );
    }

    /** Returns a copy with the entitlements map emptied. */
    public SubscriptionTierResponse withoutEntitlements() {
        // Returns this when there is nothing to strip. The null check only matters for records
        // built directly through the constructor.
        if (entitlements == null || entitlements.isEmpty()) {
            return this;
        }
        return new SubscriptionTierResponse(id, productId, name, handle, sortOrder, Map.of(),
            metadata, createdAt, updatedAt);
    }

    private static Map<String, Object> entitlementsOf(SubscriptionTier tier) {
        // The map is empty when the wrapper is null or its data is null.
        return tier.getEntitlements() != null && tier.getEntitlements().getData() != null
            ? tier.getEntitlements().getData()
            : Map.of();
    }

    private static Map<String, Object> metadataOf(SubscriptionTier tier) {
        return tier.getMetadata() != null && tier.getMetadata().getData() != null
            ? tier.getMetadata().getData()
            : Map.of();
    }

    /** Omitted from JSON when empty. */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, Object> entitlements() {
        return entitlements;
    }
}
