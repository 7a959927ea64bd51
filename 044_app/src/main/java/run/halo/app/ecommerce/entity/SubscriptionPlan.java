package run.halo.app.ecommerce.entity;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.JsonMapColumn;

/**
 * A way to buy a tier of a subscription product: its billing, quantities and trial; the price is
 * that of its variant.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscription_plans")
public class SubscriptionPlan {

    @Id
    private Long id;

    private Long productId;

    private Long variantId;

    private Long tierId;

    private String name;

    private BillingMode billingMode;

    private BillingPeriod billingPeriod;

    private Integer periodCount;

    private Integer minQuantity;

    private Integer maxQuantity;

    private Boolean trialEnabled;

    private Integer trialDays;

    private BigDecimal trialPrice;

    private Integer gracePeriodDays;

    private Integer sortOrder;

    private JsonMapColumn metadata;

    private Instant createdAt;

    private Instant updatedAt;

    public enum BillingMode {
        SUBSCRIPTION,
        LIFETIME
    }

    public enum BillingPeriod {
        MONTHLY,
        YEARLY
    }

    /**
     * Same billing mode, period and period count, so a change between the two keeps the cycle.
     */
    public boolean hasSameBillingPeriodAs(SubscriptionPlan other) {
        return other != null && billingMode == other.billingMode
            && billingPeriod == other.billingPeriod
            && java.util.Objects.equals(
                periodCount == null ? 1 : periodCount,
                other.periodCount == null ? 1 : other.periodCount);
    }
}
