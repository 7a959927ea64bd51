/*
 * A Spring application event announcing that a product was deleted, carrying only the product's id
 * and the object that published it.
 */
package run.halo.app.ecommerce.event;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

/**
 * A product was deleted.
 */
@Getter
public class ProductDeletedEvent extends ApplicationEvent {

    private final Long productId;

    public ProductDeletedEvent(Object source, Long productId) {
        super(source);
        this.productId = productId;
    }
}
