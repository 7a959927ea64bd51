package run.halo.app.ecommerce.model;

import lombok.Builder;

import run.halo.app.ecommerce.entity.PaymentProvider;

/**
 * A payment method offered for an order.
 */
@Builder
public record PaymentMethodPublicResponse(
    Long id,
    String name,
    String description,
    PaymentProvider provider,
    String scene) {
}
