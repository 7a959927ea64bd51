/*
 * Declares the product price-range update that ProductRepositoryImpl implements.
 */
package run.halo.app.ecommerce.repository;

import java.time.Instant;

import reactor.core.publisher.Mono;

public interface ProductRepositoryCustom {
    Mono<Long> updatePriceRange(Long id, PriceRangeSummary summary, Instant updatedAt);
}
