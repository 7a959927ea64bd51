package run.halo.app.ecommerce.model;

import org.jspecify.annotations.Nullable;

/**
 * One line to check out: a cart item, or a variant and quantity bought at once.
 */
public record CheckoutItemPayload(
    @Nullable Long cartItemId,
    @Nullable Long productVariantId,
    @Nullable Integer quantity,
    @Nullable Long selectedShippingRateId) {
}
