/*
 * Turns a product variant entity into the API response shape, one record per variant.
 * ProductResponse.mapProduct calls toResponse for each variant it receives. Spec values are
 * unwrapped from their JSON column and converted to payloads, and every other field is copied
 * across as it is.
 */
package run.halo.app.ecommerce.model;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.Builder;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.ProductVariant;

/**
 * All fields are boxed, so any entity value that is null stays null in the response. Only
 * specValues gets a default.
 */
@Builder
public record ProductVariantResponse(
        Long id,
        Long productId,
        List<SpecValuePayload> specValues,
        BigDecimal price,
        BigDecimal originalPrice,
        ProductVariant.PricingType pricingType,
        Boolean trackInventory,
        Integer stock,
        Integer maxPerOrder,
        Integer maxPerUser,
        String skuCode,
        String barcode,
        Boolean shippingRequired,
        Integer weightG,
        Integer lengthMm,
        Integer widthMm,
        Integer heightMm,
        String imageUrl,
        ProductVariant.ProductVariantStatus status,
        Instant createdAt,
        Instant updatedAt
) {
    /**
     * The variant argument must be non-null. Null-valued fields on it pass straight through to the
     * response.
     */
    public static ProductVariantResponse toResponse(ProductVariant variant) {
        // A variant with no stored spec values, or whose JSON data is null, yields an empty list.
        // Clients therefore always receive an array here.
        var specValues = Optional.ofNullable(variant.getSpecValues())
                .map(DefaultJsonColumn::getData)
                .map(SpecValuePayload::from)
                .orElse(List.of());

        // The entity's isShippingRequired value is exposed under the shorter name
        // shippingRequired. All other response names match their getters.
        return ProductVariantResponse.builder()
                .id(variant.getId())
                .productId(variant.getProductId())
                .specValues(specValues)
                .price(variant.getPrice())
                .originalPrice(variant.getOriginalPrice())
                .pricingType(variant.getPricingType())
                .trackInventory(variant.getTrackInventory())
                .stock(variant.getStock())
                .maxPerOrder(variant.getMaxPerOrder())
                .maxPerUser(variant.getMaxPerUser())
                .skuCode(variant.getSkuCode())
                .barcode(variant.getBarcode())
                .shippingRequired(variant.getIsShippingRequired())
                .weightG(variant.getWeightG())
                .lengthMm(variant.getLengthMm())
                .widthMm(variant.getWidthMm())
                .heightMm(variant.getHeightMm())
                .imageUrl(variant.getImageUrl())
                .status(variant.getStatus())
                .createdAt(variant.getCreatedAt())
                .updatedAt(variant.getUpdatedAt())
                .build();
    }
}
