/*
 * A Spring application event saying that the fulfilment with the carried id was completed; the
 * source is whatever object published it.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A fulfilment was completed.
 */
@Getter
public class FulfillmentCompletedEvent extends ApplicationEvent {

    private final Long fulfillmentId;

    public FulfillmentCompletedEvent(Object source, Long fulfillmentId) {
        super(source);
        this.fulfillmentId = fulfillmentId;
    }
}
