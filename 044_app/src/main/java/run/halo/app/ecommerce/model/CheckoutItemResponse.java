package run.halo.app.ecommerce.model;

import java.math.BigDecimal;

import lombok.Builder;

/**
 * One line of a checkout as shown to the buyer.
 */
@Builder
public record CheckoutItemResponse(
    ProductResponse product,
    ProductVariantResponse productVariant,
    BigDecimal price,
    Integer quantity,
    Long selectedShippingRateId) {
}
