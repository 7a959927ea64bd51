package run.halo.app.ecommerce.model;

import java.util.Map;

import lombok.Builder;

import run.halo.app.ecommerce.entity.PaymentProvider;

/**
 * What the buyer needs to go on paying (for example a redirect URL or QR code).
 */
@Builder
public record PaymentInitiateResponse(
    String sessionCode,
    PaymentProvider paymentProvider,
    String paymentScene,
    Map<String, Object> payload) {
}
