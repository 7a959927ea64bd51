/*
 * Immutable record describing one subscription line that an admin previews before creating an
 * order. It carries the plan's billing terms, list and trial pricing, the price payable now and
 * the allowed quantity range. It also holds any subscription the customer already has on the
 * product line. It only carries values: trial eligibility and the payable price are decided by
 * whatever builds it.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;

/**
 * The Lombok builder allows named construction, and any nullable component can be left unset, in
 * which case it stays null.
 */
@Builder
@Schema(description = "管理员建单时的订阅行预览")
public record AdminSubscriptionLineResponse(
    @Schema(description = "产品变体 ID") Long productVariantId,
    @Schema(description = "产品线 ID") Long productId,
    @Schema(description = "订阅计划 ID") Long planId,
    @Schema(description = "订阅计划名称") String planName,
    @Schema(description = "计费模式") SubscriptionPlan.BillingMode billingMode,
    @Schema(description = "计费周期；买断计划为空") SubscriptionPlan.@Nullable BillingPeriod billingPeriod,
    @Schema(description = "每个周期的周期数") Integer periodCount,
    @Schema(description = "计划标准单价") BigDecimal listPrice,
    @Nullable @Schema(description = "试用价；null 视为免费") BigDecimal trialPrice,
    @Nullable @Schema(description = "试用天数") Integer trialDays,
    @Schema(description = "该客户此刻是否命中试用资格") Boolean trialEligible,
    @Schema(description = "该客户此刻的应付单价：命中试用为试用价，否则为标准价")
    BigDecimal payableUnitPrice,
    @Schema(description = "计划允许的最小购买数量") Integer minQuantity,
    @Schema(description = "计划允许的最大购买数量") Integer maxQuantity,
    @Nullable
    @Schema(description = "该客户在该产品线已生效的订阅；非空表示本次下单会作为变更作用于它，而不是新建订阅")
    ActiveSubscription activeSubscription) {

    /**
     * The explicit schema name keeps this nested type distinct in the generated OpenAPI model.
     */
    @Schema(name = "AdminSubscriptionLineActiveSubscription", description = "客户在该产品线已生效的订阅")
    public record ActiveSubscription(Long id, String planName, Integer quantity,
                                     Subscription.Status status) {
    }
}
