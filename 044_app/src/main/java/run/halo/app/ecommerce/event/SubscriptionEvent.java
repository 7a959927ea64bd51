package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * Something happened to a subscription; the change and order are set when one caused it.
 */
@Getter
public class SubscriptionEvent extends ApplicationEvent {

    private final SubscriptionEventType type;

    private final Long subscriptionId;

    private final Long changeId;

    private final Long orderId;

    public SubscriptionEvent(Object source, SubscriptionEventType type, Long subscriptionId,
        Long changeId, Long orderId) {
        super(source);
        this.type = type;
        this.subscriptionId = subscriptionId;
        this.changeId = changeId;
        this.orderId = orderId;
    }
}
