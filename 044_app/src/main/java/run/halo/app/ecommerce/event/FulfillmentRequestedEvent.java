/*
 * A Spring application event asking for an order to be fulfilled; it carries only the order id, so
 * listeners load the order themselves.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * Fulfilment of an order was requested.
 */
@Getter
public class FulfillmentRequestedEvent extends ApplicationEvent {

    private final Long orderId;

    public FulfillmentRequestedEvent(Object source, Long orderId) {
        super(source);
        this.orderId = orderId;
    }
}
