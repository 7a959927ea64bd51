package run.halo.app.ecommerce.payment;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.PaymentMethod;
import run.halo.app.ecommerce.entity.PaymentSession;

/**
 * A request to ask the gateway for the state of a payment session; the provider sets the session status.
 */
@Builder
public record PaymentQueryContext(PaymentSession session, PaymentMethod method, Order order) {
}
