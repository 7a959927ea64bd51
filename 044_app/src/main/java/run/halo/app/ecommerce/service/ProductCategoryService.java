package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.model.ProductCategoryResponse;

/**
 * The product category tree.
 */
public interface ProductCategoryService {

    /**
     * Ids of every category below the given one, at any depth; the category itself is not in it.
     */
    Flux<Long> getDescendantCategoryIds(Long categoryId);

    /**
     * The root categories, each with its children.
     */
    Flux<ProductCategoryResponse> listTree();
}
