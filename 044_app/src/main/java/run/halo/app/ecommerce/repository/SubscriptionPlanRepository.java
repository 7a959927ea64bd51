/*
 * Reactive CRUD access to subscription plans: an ordered list per product, lookup by variant, and
 * a count of plans using a tier. The bulk variant lookup comes from
 * SubscriptionPlanRepositoryCustom.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionPlan;

public interface SubscriptionPlanRepository
    extends ReactiveCrudRepository<SubscriptionPlan, Long>, SubscriptionPlanRepositoryCustom {

    Flux<SubscriptionPlan> findByProductIdOrderBySortOrderAscIdAsc(Long productId);

    Mono<SubscriptionPlan> findByVariantId(Long variantId);

    Mono<Long> countByTierId(Long tierId);
}
