/*
 * A Spring application event carrying the id of a product whose own data or variants changed; it
 * does not say which of them changed.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A product or its variants changed.
 */
@Getter
public class ProductUpdatedEvent extends ApplicationEvent {

    private final Long productId;

    public ProductUpdatedEvent(Object source, Long productId) {
        super(source);
        this.productId = productId;
    }
}
