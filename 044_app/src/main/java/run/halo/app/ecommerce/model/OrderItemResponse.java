package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Builder;

import run.halo.app.ecommerce.entity.OrderItem;

/**
 * Response record for one order line, built with the Lombok builder and holding no mapping logic
 * of its own. It groups quantities (purchased, refunded, fulfilled), pricing (unit price,
 * subtotal, allocated discount) and display data (title, image URL, relative permalink). It embeds
 * OrderItem's nested variant snapshot and subscription metadata types as fields instead of
 * flattening them.
 */
@Schema(description = "订单商品明细响应")
@Builder
public record OrderItemResponse(
    @Schema(description = "Product variant ID")
    Long productVariantId,

    @Schema(description = "商品 ID")
    Long productId,

    @Schema(description = "商品前台相对访问地址")
    String permalink,

    @Schema(description = "购买数量")
    Integer quantity,

    @Schema(description = "已退款数量")
    Integer refundedQuantity,

    @Schema(description = "已履约数量")
    Integer fulfilledQuantity,

    @Schema(description = "单价")
    BigDecimal unitPrice,

    @Schema(description = "小计")
    BigDecimal subtotal,

    @Schema(description = "分摊折扣金额")
    BigDecimal discountAmount,

    @Schema(description = "商品标题")
    String itemTitle,

    @Schema(description = "商品主图 URL")
    String itemImageUrl,

    @Schema(description = "Product variant 快照")
    OrderItem.ProductVariantSnapshot productVariantSnapshot,

    @Schema(description = "订阅订单行语义")
    OrderItem.SubscriptionMetadata subscriptionMetadata
) {
}
