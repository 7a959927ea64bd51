/*
 * Builds a flat view of a subscription plan by merging the plan's own fields with its variant's
 * price, original price, SKU code and status, and optionally a tier's name and handle. The
 * two-argument factory passes a null tier to the three-argument one, so tier and tierHandle come
 * out null while tierId is still copied from the plan. displayOrder supplies a comparator for
 * sorting lists of these views.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Comparator;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionTier;

public record SubscriptionPlanResponse(
    Long id,
    Long productId,
    Long variantId,
    String name,
    Integer sortOrder,
    Long tierId,
    @Nullable String tier,
    @Nullable String tierHandle,
    SubscriptionPlan.BillingMode billingMode,
    SubscriptionPlan.@Nullable BillingPeriod billingPeriod,
    Integer periodCount,
    Boolean trialEnabled,
    @Nullable Integer trialDays,
    @Nullable BigDecimal trialPrice,
    BigDecimal price,
    @Nullable BigDecimal originalPrice,
    Integer minQuantity,
    Integer maxQuantity,
    Integer gracePeriodDays,
    String skuCode,
    ProductVariant.ProductVariantStatus variantStatus,
    Map<String, Object> metadata,
    Instant createdAt,
    Instant updatedAt
) {
    /**
     * Use the three-argument overload when the tier's name and handle should appear in the output.
     */
    public static SubscriptionPlanResponse from(SubscriptionPlan plan, ProductVariant variant) {
        return from(plan, variant, null);
    }

    public static SubscriptionPlanResponse from(
        SubscriptionPlan plan, ProductVariant variant, @Nullable SubscriptionTier tier
    ) {
        // A null plan sort order becomes 0, so nullsLast in displayOrder never applies to
        // sortOrder for records built here. Missing metadata, whether the wrapper or its data is
        // null, becomes an empty immutable map. Price and originalPrice come from the variant, not
        // the plan.
        return new SubscriptionPlanResponse(
            plan.getId(),
            plan.getProductId(),
            plan.getVariantId(),
            plan.getName(),
            plan.getSortOrder() == null ? 0 : plan.getSortOrder(),
            plan.getTierId(),
            tier == null ? null : tier.getName(),
            tier == null ? null : tier.getHandle(),
            plan.getBillingMode(),
            plan.getBillingPeriod(),
            plan.getPeriodCount(),
            plan.getTrialEnabled(),
            plan.getTrialDays(),
            plan.getTrialPrice(),
            variant.getPrice(),
            variant.getOriginalPrice(),
            plan.getMinQuantity(),
            plan.getMaxQuantity(),
            plan.getGracePeriodDays(),
            variant.getSkuCode(),
            variant.getStatus(),
            plan.getMetadata() != null && plan.getMetadata().getData() != null
                ? plan.getMetadata().getData()
                : Map.of(),
            plan.getCreatedAt(),
            plan.getUpdatedAt()
        );
    }

    /** Orders by sort order, then by id; nulls come last. */
    public static Comparator<SubscriptionPlanResponse> displayOrder() {
        // Example: (sortOrder 1, id 1), (0, 5) and (0, 2) sort as id 2, id 5, id 1. The id is used
        // only to break ties between equal sort orders.
        return Comparator.comparing(SubscriptionPlanResponse::sortOrder,
                Comparator.nullsLast(Integer::compareTo))
            .thenComparing(SubscriptionPlanResponse::id,
                Comparator.nullsLast(Long::compareTo));
    }
}
