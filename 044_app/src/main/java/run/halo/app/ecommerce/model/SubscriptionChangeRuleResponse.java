/*
 * Turns a SubscriptionChangeRule entity into an immutable response record, copying each field
 * directly except metadata, which is unwrapped to its inner map.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.ChangeFeeMode;
import run.halo.app.ecommerce.entity.SubscriptionChangeRule;

public record SubscriptionChangeRuleResponse(
        Long id,
        Long productId,
        Long fromPlanId,
        Long toPlanId,
        ChangeFeeMode feeMode,
        @Nullable BigDecimal feeAmount,
        Boolean enabled,
        Map<String, Object> metadata,
        Instant createdAt,
        Instant updatedAt) {

    /**
     * If the metadata holder or its data is null, metadata becomes an empty immutable Map.of(), so
     * it is never null in the response. feeAmount is passed through unchanged and may be null.
     */
    public static SubscriptionChangeRuleResponse from(SubscriptionChangeRule rule) {
        return new SubscriptionChangeRuleResponse(
                rule.getId(),
                rule.getProductId(),
                rule.getFromPlanId(),
                rule.getToPlanId(),
                rule.getFeeMode(),
                rule.getFeeAmount(),
                rule.getEnabled(),
                rule.getMetadata() != null && rule.getMetadata().getData() != null
                        ? rule.getMetadata().getData() : Map.of(),
                rule.getCreatedAt(),
                rule.getUpdatedAt());
    }
}
