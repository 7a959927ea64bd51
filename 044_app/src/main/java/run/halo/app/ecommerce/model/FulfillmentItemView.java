package run.halo.app.ecommerce.model;

import lombok.Builder;

/**
 * One delivered order item of a fulfilment.
 */
@Builder
public record FulfillmentItemView(
    Long orderItemId,
    Integer quantity) {
}
