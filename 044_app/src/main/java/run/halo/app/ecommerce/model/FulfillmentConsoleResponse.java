package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.List;

import lombok.Builder;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentType;

/**
 * A fulfilment of an order for the console.
 */
@Builder
public record FulfillmentConsoleResponse(
    Long id,
    Long orderId,
    FulfillmentType type,
    String provider,
    Fulfillment.FulfillmentStatus status,
    Integer retryCount,
    String errorMessage,
    List<FulfillmentItemView> items,
    List<FulfillmentLabelView> labels,
    Instant shippedAt,
    Instant completedAt,
    Instant createdAt) {
}
