package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotNull;

import org.jspecify.annotations.Nullable;

/**
 * Starts paying an order with a payment method.
 */
public record PaymentInitiateRequest(
    @NotNull Long paymentMethodId,
    @Nullable String returnUrl,
    @Nullable String preferredResponseType) {
}
