package run.halo.app.ecommerce.model;

import java.util.List;

import lombok.Builder;

/**
 * A checkout as shown to the buyer.
 */
@Builder
public record CheckoutContextResponse(
    String id,
    CheckoutSource source,
    List<CheckoutItemResponse> items,
    Boolean isShippingRequired,
    CalculateResult calculateResult,
    Long selectedAddressId,
    UserAddressUpsertRequest userAddress) {
}
