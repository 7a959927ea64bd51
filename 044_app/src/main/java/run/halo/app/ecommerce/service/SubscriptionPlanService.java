/*
 * Declares reactive create, read, update and delete for subscription plans, exchanging request and
 * response models instead of entities.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.SubscriptionPlanRequest;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;

public interface SubscriptionPlanService {

    Mono<SubscriptionPlanResponse> create(SubscriptionPlanRequest request);

    Mono<SubscriptionPlanResponse> update(Long id, SubscriptionPlanRequest request);

    Mono<Void> delete(Long id);

    Mono<SubscriptionPlanResponse> get(Long id);

    /**
     * Streams one product's plans as a Flux rather than a collected list.
     */
    Flux<SubscriptionPlanResponse> listByProductId(Long productId);
}
