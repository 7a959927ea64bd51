/*
 * Gathers a product's basic fields, content, external link, spec definition and variant payloads
 * into one request. Only the handle carries Bean Validation constraints. The required marks on
 * title, type, status and variant price affect only the OpenAPI schema.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.List;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;

/**
 * Unlike the basic-info request, the handle pattern has no blank alternative, so an empty string
 * fails while null still passes; "shoe-2" passes, and "shoe_" fails because it ends with an
 * underscore.
 */
public record ProductRequest(
    @Pattern(regexp = "^[\\p{L}\\p{N}](?:[\\p{L}\\p{N}_\\-]*[\\p{L}\\p{N}])?$",
        message = "Handle can only contain letters, Unicode characters, numbers,"
            + " underscores, and hyphens, and start and end with letters or numbers.")
    @Size(max = 100)
    String handle,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) String title,

    String description,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) Product.ProductType productType,

    List<SpecDefinitionPayload> specDefinition,

    Long categoryId,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) Product.ProductStatus status,

    String externalLinkUrl,

    String externalLinkButtonText,

    String content,

    List<String> images,

    List<ProductVariantPayload> productVariants) {

    /**
     * The schema name is set explicitly so this nested record gets its own OpenAPI component name.
     */
    @Schema(name = "ProductRequestProductVariant")
    public record ProductVariantPayload(
        Long id,

        List<SpecValuePayload> specValues,

        @Schema(requiredMode = Schema.RequiredMode.REQUIRED) BigDecimal price,

        BigDecimal originalPrice,

        ProductVariant.PricingType pricingType,

        Boolean trackInventory,

        Integer stock,

        Integer maxPerOrder,

        Integer maxPerUser,

        String skuCode,

        String barcode,

        Long shippingProfileId,

        Boolean shippingRequired,

        Integer weightG,

        Integer lengthMm,

        Integer widthMm,

        Integer heightMm,

        String imageUrl,

        ProductVariant.ProductVariantStatus status) {
    }
}
