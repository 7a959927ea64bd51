package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

/**
 * Order item creation request for admin.
 *
 * @param productVariantId    product variant id
 * @param quantity            quantity
 * @param customPrice         custom price set by admin
 * @param subscriptionTrial   when {@code true}, the subscription row is opened on its
 *                            plan's trial price (overriding {@code customPrice}) and the
 *                            customer must be eligible for a trial. Leaving it empty
 *                            opens a full subscription at {@code customPrice}. Only valid
 *                            on subscription variants.
 */
@Schema(description = "管理员创建订单项")
@Builder
public record AdminOrderCreateItem(
    @NotNull
    @Schema(description = "产品变体 ID", requiredMode = Schema.RequiredMode.REQUIRED)
    Long productVariantId,
    @NotNull
    @Min(1)
    @Schema(description = "数量", requiredMode = Schema.RequiredMode.REQUIRED)
    Integer quantity,
    @NotNull
    @Schema(description = "自定义价格（管理员定价）", requiredMode = Schema.RequiredMode.REQUIRED)
    BigDecimal customPrice,
    @Nullable
    @Schema(description = "按试用开通该订阅行：价格取计划试用价（忽略 customPrice），"
        + "并要求该客户命中试用资格。留空表示按 customPrice 正常开通，不进入试用。"
        + "仅对订阅计划变体有效。")
    Boolean subscriptionTrial
) {
}
