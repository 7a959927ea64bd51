/*
 * Request body that reports fulfilled quantities per order line, with an optional external
 * reference of at most 128 characters; @Valid cascades bean validation into every element of the
 * optional list.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.util.List;

import org.jspecify.annotations.Nullable;

/// Payload for recording fulfillment progress.
public record FulfillmentReportRequest(
    @Valid
    @Nullable List<FulfillmentReportItem> items,
    @Size(max = 128)
    @Nullable String externalReference
) {

    /**
     * Both fields are required and must be greater than zero, so a zero or negative quantity fails
     * validation.
     */
    public record FulfillmentReportItem(
        @NotNull
        @Positive
        Long orderItemId,
        @NotNull
        @Positive
        Integer quantity
    ) {
    }
}
