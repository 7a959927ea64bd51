/*
 * Carries a customer's checkout form and copies it onto an existing CheckoutContext. Submitted
 * items only update context items with the same productVariantId. Submitted variants absent from
 * the context are ignored, and context items not submitted keep their values.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public record CheckoutSubmitRequest(
    @Nullable List<@Valid CheckoutSubmitItem> items,
    @Positive @Nullable Long selectedAddressId,
    @Size(max = 500) @Nullable String customerNotes,
    @Valid @Nullable UserAddressUpsertRequest userAddress,
    Boolean saveAsNewAddress,
    @Email @Nullable String email
) {
    public void apply(CheckoutContext context) {
        // Collectors.toMap throws IllegalStateException if two submitted items share a
        // productVariantId. Null items yields an empty map, so no item changes.
        Map<Long, CheckoutSubmitItem> productVariantItemMap = Optional.ofNullable(items)
            .orElse(List.of())
            .stream()
            .collect(Collectors.toMap(CheckoutSubmitItem::productVariantId, Function.identity()));

        // Example: the context holds variants 5 and 7, and 7 is submitted with quantity 3. Only
        // variant 7 changes.
        context.getItems().forEach(item -> {
            CheckoutSubmitItem submitItem = productVariantItemMap.get(item.getProductVariantId());
            if (submitItem != null) {
                submitItem.apply(item);
            }
        });

        // These four setters run unconditionally, so a null here clears any value the context
        // already held.
        context.setSelectedAddressId(selectedAddressId);
        context.setCustomerNotes(customerNotes);
        context.setUserAddress(userAddress);
        context.setSaveAsNewAddress(saveAsNewAddress);
    }

    public record CheckoutSubmitItem(
        @NotNull @Positive Long productVariantId,
        @NotNull @Positive Integer quantity,
        @Positive @Nullable Long selectedShippingRateId
    ) {

        /**
         * Overwrites both fields, so omitting selectedShippingRateId resets the item's chosen rate
         * to null.
         */
        public void apply(VerifiedCheckoutItem item) {
            item.setQuantity(quantity);
            item.setSelectedShippingRateId(selectedShippingRateId);
        }
    }
}
