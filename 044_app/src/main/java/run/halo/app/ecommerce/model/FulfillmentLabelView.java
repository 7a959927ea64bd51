package run.halo.app.ecommerce.model;

import lombok.Builder;

/**
 * Carrier and tracking of a fulfilment.
 */
@Builder
public record FulfillmentLabelView(
    String carrier,
    String trackingNumber,
    String trackingUrl) {
}
