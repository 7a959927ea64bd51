package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

/**
 * A variant and quantity to put in the cart.
 */
public record CartItemCreateRequest(
    @NotNull @Positive Long productVariantId,
    @NotNull @Min(1) Integer quantity) {
}
