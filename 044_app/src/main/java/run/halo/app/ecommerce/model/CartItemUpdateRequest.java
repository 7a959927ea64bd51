package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

/**
 * The new quantity of a cart item.
 */
public record CartItemUpdateRequest(
    @NotNull @Min(1) Integer quantity) {
}
