package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductVariant;

@Repository
public interface ProductVariantRepository extends R2dbcRepository<ProductVariant, Long> {

    Flux<ProductVariant> findByProductId(Long productId);

    Flux<ProductVariant> findByProductIdIn(Collection<Long> productIds);

    Flux<ProductVariant> findAllByProductIdAndStatus(Long productId,
        ProductVariant.ProductVariantStatus status);

    Mono<Void> deleteByProductId(Long productId);

    /**
     * Takes the quantity off a tracked variant's stock; updates nothing (0) when the stock is
     * short. Untracked variants always succeed and keep their stock.
     */
    @Modifying
    @Query("UPDATE product_variants SET stock = CASE WHEN track_inventory THEN stock - :quantity"
        + " ELSE stock END WHERE id = :id AND (NOT track_inventory OR stock >= :quantity)")
    Mono<Integer> deductStock(Long id, Integer quantity);

    /**
     * Puts the quantity back on a tracked variant's stock.
     */
    @Modifying
    @Query("UPDATE product_variants SET stock = stock + :quantity"
        + " WHERE id = :id AND track_inventory")
    Mono<Integer> restoreStock(Long id, Integer quantity);
}
