/*
 * Builds the product payload the API returns from a product entity plus its description, images
 * and variants, each of which may or may not be loaded. The full mapProduct overload does all the
 * work, and the single-argument overload calls it with nothing loaded. Each variant goes through
 * ProductVariantResponse.toResponse. The stored spec definition JSON is unwrapped and converted to
 * payloads. Price bounds are copied exactly as they are stored on the product.
 */
package run.halo.app.ecommerce.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.Builder;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductDescription;
import run.halo.app.ecommerce.entity.ProductImage;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.util.ProductPermalinks;

@Builder
public record ProductResponse(
        Long id,
        String handle,
        @Schema(description = "Relative storefront permalink of the product.")
        String permalink,
        String title,
        String description,
        String coverImageUrl,
        Product.ProductType productType,
        List<SpecDefinitionPayload> specDefinition,
        Long categoryId,
        Product.ProductStatus status,
        String externalLinkUrl,
        String externalLinkButtonText,
        Instant createdAt,
        Instant updatedAt,
        String content,
        List<String> images,
        List<ProductVariantResponse> productVariants,
        BigDecimal minPrice,
        BigDecimal maxPrice,
        BigDecimal minOriginalPrice,
        BigDecimal maxOriginalPrice
) {
    /**
     * Use when only the product row is at hand. The result has null content and empty images and
     * productVariants lists, which is the same shape as a product that has none of these.
     */
    public static ProductResponse mapProduct(Product product) {
        return mapProduct(product, null, List.of(), List.of());
    }

    /**
     * The images and variants arguments must be non-null lists because both are streamed directly.
     * Only the description may be null.
     */
    public static ProductResponse mapProduct(
            Product product,
            @Nullable ProductDescription description,
            List<ProductImage> images,
            List<ProductVariant> variants
    ) {
        // A missing description row gives null content, not an empty string.
        var content = description == null ? null : description.getContent();
        // Only the URL of each image is kept, in the order of the given list. The result is an
        // unmodifiable list.
        var imagePayloads = images.stream().map(ProductImage::getImageUrl).toList();
        var variantPayloads = variants.stream()
                .map(ProductVariantResponse::toResponse)
                .toList();
        // This is null when the product has no spec definition value or its JSON data is null.
        // Unlike variant spec values, it is not defaulted to an empty list.
        var specDefinition = Optional.ofNullable(product.getSpecDefinition())
                .map(DefaultJsonColumn::getData)
                .map(SpecDefinitionPayload::from)
                .orElse(null);
        // The min and max prices come from the product as stored and are not recomputed from the
        // variants passed in. Every other product field is copied under the same name.
        return ProductResponse.builder()
                .id(product.getId())
                .handle(product.getHandle())
                .permalink(ProductPermalinks.of(product))
                .title(product.getTitle())
                .description(product.getDescription())
                .coverImageUrl(product.getCoverImageUrl())
                .productType(product.getProductType())
                .specDefinition(specDefinition)
                .categoryId(product.getCategoryId())
                .status(product.getStatus())
                .externalLinkUrl(product.getExternalLinkUrl())
                .externalLinkButtonText(product.getExternalLinkButtonText())
                .createdAt(product.getCreatedAt())
                .updatedAt(product.getUpdatedAt())
                .content(content)
                .images(imagePayloads)
                .productVariants(variantPayloads)
                .minPrice(product.getMinPrice())
                .maxPrice(product.getMaxPrice())
                .minOriginalPrice(product.getMinOriginalPrice())
                .maxOriginalPrice(product.getMaxOriginalPrice())
                .build();
    }
}
