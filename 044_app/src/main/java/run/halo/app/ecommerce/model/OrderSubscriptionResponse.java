package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Subscription;

/**
 * 订单关联的订阅信息。
 *
 * @param id      订阅 ID
 * @param productTitle 商品名称
 * @param status  订阅状态
 */
@Schema(description = "订单关联的订阅")
@Builder
public record OrderSubscriptionResponse(
    @Schema(description = "订阅 ID") Long id,
    @Schema(description = "产品名称") @Nullable String productTitle,
    @Schema(description = "订阅状态") Subscription.Status status) {
}
