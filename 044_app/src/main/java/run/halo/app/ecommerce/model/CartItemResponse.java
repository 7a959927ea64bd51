/*
 * Converts a CartItem entity into a response through three overloads that add more detail in turn:
 * the bare item, then the variant's purchase limits and variant view, then the product view as
 * well. Any component an overload has no source for is set to null, so readers must expect null
 * limits and null nested views.
 */
package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.List;

import run.halo.app.ecommerce.entity.CartItem;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;

public record CartItemResponse(Long id, Long customerId, Long productVariantId,
                               Integer quantity, Integer maxPerOrder, Integer maxPerUser,
                               Instant createdAt, ProductResponse product,
                               ProductVariantResponse productVariant) {
    /**
     * Entity-only mapping: both purchase limits and both nested views are null.
     */
    public static CartItemResponse toResponse(CartItem entity) {
        return new CartItemResponse(
            entity.getId(),
            entity.getCustomerId(),
            entity.getProductVariantId(),
            entity.getQuantity(),
            null,
            null,
            entity.getCreatedAt(),
            null, null
        );
    }

    /**
     * Copies maxPerOrder and maxPerUser from the variant, and the product view stays null. A null
     * variant throws NullPointerException.
     */
    public static CartItemResponse toResponse(CartItem entity, ProductVariant variant) {
        return new CartItemResponse(
            entity.getId(),
            entity.getCustomerId(),
            entity.getProductVariantId(),
            entity.getQuantity(),
            variant.getMaxPerOrder(),
            variant.getMaxPerUser(),
            entity.getCreatedAt(),
            null,
            ProductVariantResponse.toResponse(variant));
    }

    public static CartItemResponse toResponse(CartItem entity,
                                              Product product,
                                              ProductVariant variant) {
        // mapProduct is given null and two empty lists, so the nested product view is built
        // without any extra related data.
        return new CartItemResponse(
            entity.getId(),
            entity.getCustomerId(),
            entity.getProductVariantId(),
            entity.getQuantity(),
            variant.getMaxPerOrder(),
            variant.getMaxPerUser(),
            entity.getCreatedAt(),
            ProductResponse.mapProduct(product, null, List.of(), List.of()),
            ProductVariantResponse.toResponse(variant)
        );
    }
}
