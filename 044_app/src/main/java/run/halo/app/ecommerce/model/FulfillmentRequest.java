/*
 * Request body of an admin fulfilment: at least one validated item line, plus an optional
 * provider, carrier and tracking data.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.fulfillment.FulfillmentProvider;

/**
 * An admin's request to fulfil order items, optionally with carrier and tracking.
 */
public record FulfillmentRequest(
    @Nullable FulfillmentProvider provider,
    @NotEmpty @Valid List<FulfillmentItemRequest> items,
    @Nullable String carrier,
    @Nullable String trackingNumber,
    @Nullable String trackingUrl
) {

    public record FulfillmentItemRequest(@NotNull Long orderItemId, @NotNull @Min(1) Integer quantity) {
    }
}
