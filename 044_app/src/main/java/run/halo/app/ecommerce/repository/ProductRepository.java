/*
 * Reactive R2DBC access to products: a locking read, lookups by id or handle filtered by status,
 * and an id lookup by category. The price-range update comes from ProductRepositoryCustom.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;

@Repository
public interface ProductRepository extends R2dbcRepository<Product, Long>,
    ProductRepositoryCustom {

    /**
     * FOR UPDATE locks the row until the enclosing transaction ends; outside a transaction the
     * lock is released as soon as the statement finishes.
     */
    @Query("SELECT * FROM products WHERE id = :id FOR UPDATE")
    Mono<Product> findByIdForUpdate(Long id);

    Mono<Product> findOneByIdAndStatus(Long id, Product.ProductStatus status);

    Mono<Product> findByHandle(String handle);

    Mono<Product> findOneByHandleAndStatus(String handle, Product.ProductStatus status);

    /**
     * Find product IDs by category IDs.
     *
     * @param categoryIds category IDs
     * @return product IDs
     */
    @Query("SELECT id FROM products WHERE category_id IN (:categoryIds)")
    Flux<Long> findProductIdsByCategoryIds(Collection<Long> categoryIds);
}
