/*
 * Reactive CRUD access to the plan-change rules of a product, keyed by source plan id and target
 * plan id.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionChangeRule;

public interface SubscriptionChangeRuleRepository
    extends ReactiveCrudRepository<SubscriptionChangeRule, Long> {

    Flux<SubscriptionChangeRule> findByProductId(Long productId);

    Mono<SubscriptionChangeRule> findByProductIdAndFromPlanIdAndToPlanId(
        Long productId, Long fromPlanId, Long toPlanId);

    /**
     * The EnabledTrue variants ignore rules whose enabled flag is false.
     * findByProductIdAndFromPlanIdAndToPlanId returns a rule whatever its flag.
     */
    Mono<SubscriptionChangeRule> findByProductIdAndFromPlanIdAndToPlanIdAndEnabledTrue(
        Long productId, Long fromPlanId, Long toPlanId);

    Flux<SubscriptionChangeRule> findByProductIdAndFromPlanIdAndEnabledTrue(
        Long productId, Long fromPlanId);
}
