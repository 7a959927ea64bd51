/*
 * Builds the API view of a subscription change from its entity. Each of the three JSON map columns
 * becomes a plain map, or an empty one when absent, and the caller can supply an optional order
 * code. Two copy methods strip data from a response that is already built. One clears the order
 * id, which the NON_NULL setting on that component then leaves out of serialized JSON. The other
 * removes entitlement keys from both snapshots. Each returns a new record, so the two can be
 * chained.
 */
package run.halo.app.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.SubscriptionChange;

/**
 * API response for subscription change status.
 */
public record SubscriptionChangeResponse(
    Long id,
    Long subscriptionId,
    SubscriptionChange.Type type,
    SubscriptionChange.Status status,
    Map<String, Object> fromSnapshot,
    Map<String, Object> toSnapshot,
    Map<String, Object> pricing,
    @JsonInclude(JsonInclude.Include.NON_NULL) @Nullable Long orderId,
    @Nullable String orderCode,
    @Nullable Instant appliedAt,
    Instant createdAt
) {
    public static SubscriptionChangeResponse from(SubscriptionChange change) {
        // Passing null leaves orderCode empty in the response.
        return from(change, null);
    }

    public static SubscriptionChangeResponse from(SubscriptionChange change,
                                                  @Nullable String orderCode) {
        return new SubscriptionChangeResponse(
            change.getId(),
            change.getSubscriptionId(),
            change.getType(),
            change.getStatus(),
            data(change.getFromSnapshot()),
            data(change.getToSnapshot()),
            data(change.getPricing()),
            change.getOrderId(),
            orderCode,
            change.getAppliedAt(),
            change.getCreatedAt()
        );
    }

    /**
     * Return a copy without the order id.
     */
    public SubscriptionChangeResponse withoutOrderId() {
        return new SubscriptionChangeResponse(
            id,
            subscriptionId,
            type,
            status,
            fromSnapshot,
            toSnapshot,
            pricing,
            null,
            orderCode,
            appliedAt,
            createdAt
        );
    }

    /**
     * Return a copy whose snapshots drop the entitlement keys.
     */
    public SubscriptionChangeResponse withoutEntitlements() {
        return new SubscriptionChangeResponse(
            id,
            subscriptionId,
            type,
            status,
            withoutEntitlementKeys(fromSnapshot),
            withoutEntitlementKeys(toSnapshot),
            pricing,
            orderId,
            orderCode,
            appliedAt,
            createdAt
        );
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(JsonMapColumn column) {
        // A null column or a column with null data both become an immutable empty map, so the map
        // components built by from are never null.
        return column == null || column.getData() == null ? Map.of() : column.getData();
    }

    private static Map<String, Object> withoutEntitlementKeys(Map<String, Object> snapshot) {
        if (snapshot == null || snapshot.isEmpty()) {
            // A null snapshot becomes an empty map, and an empty one is returned unchanged.
            return snapshot == null ? Map.of() : snapshot;
        }
        // When neither entitlement key is present, the same map is returned without copying.
        if (!snapshot.containsKey("effectiveEntitlements") && !snapshot.containsKey("entitlements")) {
            return snapshot;
        }
        // Removal works on a new HashMap, so the input map is not changed even if it is immutable.
        // For example, {plan, entitlements} becomes {plan}.
        var copy = new HashMap<String, Object>(snapshot);
        copy.remove("effectiveEntitlements");
        copy.remove("entitlements");
        return copy;
    }
}
