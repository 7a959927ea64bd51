/*
 * Reactive access to product images, read by sortOrder for one or several products and deleted by
 * product.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductImage;

@Repository
public interface ProductImageRepository extends R2dbcRepository<ProductImage, Long> {

    Flux<ProductImage> findByProductIdOrderBySortOrderAsc(Long productId);

    /**
     * Sorted by sortOrder across all the given products, not grouped per product.
     */
    Flux<ProductImage> findByProductIdInOrderBySortOrderAsc(Collection<Long> productIds);

    Mono<Void> deleteByProductId(Long productId);
}
