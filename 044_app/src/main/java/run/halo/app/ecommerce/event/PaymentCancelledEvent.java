/*
 * A Spring application event raised when a payment of an order is cancelled; it identifies the
 * order, not the payment.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A payment of an order was cancelled.
 */
@Getter
public class PaymentCancelledEvent extends ApplicationEvent {

    private final Long orderId;

    public PaymentCancelledEvent(Object source, Long orderId) {
        super(source);
        this.orderId = orderId;
    }
}
