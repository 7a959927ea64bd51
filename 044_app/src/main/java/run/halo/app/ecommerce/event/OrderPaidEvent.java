/*
 * A Spring application event announcing a paid order by its id; listeners load any other order
 * data themselves.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * An order was paid.
 */
@Getter
public class OrderPaidEvent extends ApplicationEvent {

    private final Long orderId;

    public OrderPaidEvent(Object source, Long orderId) {
        super(source);
        this.orderId = orderId;
    }
}
