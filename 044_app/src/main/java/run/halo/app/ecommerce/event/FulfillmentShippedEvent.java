/*
 * A Spring application event carrying the id of a fulfilment that reached the shipped state;
 * FulfillmentQueue publishes it after saving that change.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A fulfilment was shipped.
 */
@Getter
public class FulfillmentShippedEvent extends ApplicationEvent {

    private final Long fulfillmentId;

    public FulfillmentShippedEvent(Object source, Long fulfillmentId) {
        super(source);
        this.fulfillmentId = fulfillmentId;
    }
}
