package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;

/**
 * Maintains the price range on a {@link run.halo.app.ecommerce.entity.Product}.
 */
public interface ProductPriceRangeService {

    /**
     * Recomputes a product's price range and stores it.
     *
     * @param productId product id
     * @return the updated product
     */
    Mono<Product> refresh(Long productId);

    /**
     * Recomputes a product's price range and stores it.
     *
     * @param product the product to update
     * @return the updated product
     */
    Mono<Product> refresh(Product product);
}
