package run.halo.app.ecommerce.payment;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.PaymentMethod;
import run.halo.app.ecommerce.entity.PaymentSession;

/**
 * A gateway's notification about a payment session; the provider sets the session status from it.
 */
@Builder
public record PaymentCallbackContext(PaymentSession session, PaymentMethod method, Order order) {
}
