package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.List;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentType;

/**
 * A fulfilment of an order as the buyer sees it.
 */
@Builder
public record FulfillmentUcResponse(
    Long id,
    Long orderId,
    FulfillmentType type,
    Fulfillment.FulfillmentStatus status,
    List<FulfillmentItemView> items,
    List<FulfillmentLabelView> labels,
    Instant shippedAt,
    Instant createdAt) {
}
