/*
 * Copies a stored subscription policy into a response record. The flags and the lead-day count are
 * passed through as they are. Metadata is never null for records built by from: a null wrapper or
 * null data becomes an empty immutable map.
 */
package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.Map;

import run.halo.app.ecommerce.entity.SubscriptionPolicy;

public record SubscriptionPolicyResponse(
    Long id,
    Long productId,
    Boolean singleSubscription,
    Boolean trialOncePerCustomer,
    Integer renewalLeadDays,
    Map<String, Object> metadata,
    Instant createdAt,
    Instant updatedAt
) {
    public static SubscriptionPolicyResponse from(SubscriptionPolicy policy) {
        return new SubscriptionPolicyResponse(
            policy.getId(),
            policy.getProductId(),
            policy.getSingleSubscription(),
            policy.getTrialOncePerCustomer(),
            policy.getRenewalLeadDays(),
            policy.getMetadata() != null && policy.getMetadata().getData() != null
                ? policy.getMetadata().getData()
                : Map.of(),
            policy.getCreatedAt(),
            policy.getUpdatedAt()
        );
    }
}
