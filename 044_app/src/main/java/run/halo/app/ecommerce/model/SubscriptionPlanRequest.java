/*
 * Carries the input that describes a subscription plan for a product. Its fields are checked by
 * Jakarta Bean Validation annotations, and it can be built with the Lombok builder or either
 * constructor.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.SubscriptionPlan;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubscriptionPlanRequest {

    @NotNull
    private Long productId;

    @NotBlank
    private String name;

    private @Nullable Integer sortOrder;

    @NotNull
    private Long tierId;

    @NotNull
    private SubscriptionPlan.BillingMode billingMode;

    private SubscriptionPlan.@Nullable BillingPeriod billingPeriod;

    @Min(1)
    private @Nullable Integer periodCount;

    private @Nullable Boolean trialEnabled;

    @Min(1)
    private @Nullable Integer trialDays;

    /**
     * Unlike price, this has no NotNull or minimum constraint and may be left out.
     */
    private @Nullable BigDecimal trialPrice;

    @NotNull
    private BigDecimal price;

    private @Nullable BigDecimal originalPrice;

    private @Nullable String skuCode;

    private ProductVariant.@Nullable ProductVariantStatus variantStatus;

    @Min(1)
    private @Nullable Integer minQuantity;

    @Min(1)
    private @Nullable Integer maxQuantity;

    /**
     * The minimum here is 0 rather than 1, so a grace period of zero days passes validation.
     */
    @Min(0)
    private @Nullable Integer gracePeriodDays;

    private @Nullable Map<String, Object> metadata;
}
