/*
 * A Spring application event raised when paying an order fails; it carries the order id but no
 * failure reason.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A payment of an order failed.
 */
@Getter
public class PaymentFailedEvent extends ApplicationEvent {

    private final Long orderId;

    public PaymentFailedEvent(Object source, Long orderId) {
        super(source);
        this.orderId = orderId;
    }
}
