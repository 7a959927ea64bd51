package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * An order was placed; a guest order carries the plain access token for its e-mail link.
 */
@Getter
public class OrderCreatedEvent extends ApplicationEvent {

    private final Long orderId;

    private final String guestAccessToken;

    public OrderCreatedEvent(Object source, Long orderId) {
        this(source, orderId, null);
    }

    public OrderCreatedEvent(Object source, Long orderId, String guestAccessToken) {
        super(source);
        this.orderId = orderId;
        this.guestAccessToken = guestAccessToken;
    }
}
