package run.halo.app.ecommerce.model;

import java.util.List;

import lombok.Builder;

/**
 * A category with its child categories, as the storefront shows the category tree.
 */
@Builder
public record ProductCategoryResponse(
    Long id,
    Long parentId,
    String name,
    String slug,
    Integer sortOrder,
    List<ProductCategoryResponse> children
) {
}
