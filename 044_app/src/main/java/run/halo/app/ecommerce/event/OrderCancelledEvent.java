/*
 * A Spring application event announcing a cancelled order by id only, so listeners reload the
 * order themselves.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * An order was cancelled.
 */
@Getter
public class OrderCancelledEvent extends ApplicationEvent {

    private final Long orderId;

    public OrderCancelledEvent(Object source, Long orderId) {
        super(source);
        this.orderId = orderId;
    }
}
