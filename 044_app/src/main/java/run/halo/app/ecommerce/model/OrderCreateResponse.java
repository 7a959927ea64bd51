package run.halo.app.ecommerce.model;

import lombok.Builder;

/**
 * The order a checkout created.
 */
@Builder
public record OrderCreateResponse(
    OrderResponse order) {
}
