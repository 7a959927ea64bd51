/*
 * Request body holding one product status, required both by validation and in the API schema.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import run.halo.app.ecommerce.entity.Product;

public record ProductStatusRequest(
        @NotNull
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        Product.ProductStatus status
) {
}
