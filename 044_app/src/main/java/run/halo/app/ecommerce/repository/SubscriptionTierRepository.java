/*
 * Reactive CRUD access to subscription tiers, listed per product by sort order and then name, or
 * fetched by product and handle.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionTier;

public interface SubscriptionTierRepository extends ReactiveCrudRepository<SubscriptionTier, Long> {

    Flux<SubscriptionTier> findByProductIdOrderBySortOrderAscNameAsc(Long productId);

    Mono<SubscriptionTier> findByProductIdAndHandle(Long productId, String handle);
}
