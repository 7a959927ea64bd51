/*
 * Reactive CRUD access to subscription policies, with a single-result lookup by product id.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionPolicy;

public interface SubscriptionPolicyRepository
    extends ReactiveCrudRepository<SubscriptionPolicy, Long> {

    Mono<SubscriptionPolicy> findByProductId(Long productId);
}
