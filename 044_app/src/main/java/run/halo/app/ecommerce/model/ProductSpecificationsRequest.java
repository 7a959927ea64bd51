/*
 * Request body carrying a product's spec definitions and variant payloads together. Any null spec
 * definition entry fails validation.
 */
package run.halo.app.ecommerce.model;

import jakarta.validation.constraints.NotNull;

import java.util.List;

public record ProductSpecificationsRequest(
        List<@NotNull SpecDefinitionPayload> specDefinition,
        List<ProductRequest.ProductVariantPayload> productVariants
) {
}
