/*
 * Request body for a rule on changing a product's subscription from one plan to another. Bean
 * validation requires the product, both plan ids and the fee mode. The fee amount, enabled flag
 * and free-form metadata may be null.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.ChangeFeeMode;

/**
 * API request for a subscription change rule.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SubscriptionChangeRuleRequest {
    @NotNull
    private Long productId;

    @NotNull
    private Long fromPlanId;

    @NotNull
    private Long toPlanId;

    @NotNull
    private ChangeFeeMode feeMode;

    private @Nullable BigDecimal feeAmount;

    private @Nullable Boolean enabled;

    private @Nullable Map<String, Object> metadata;
}
