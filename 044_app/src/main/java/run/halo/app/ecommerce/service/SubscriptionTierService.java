/*
 * Declares the reactive operations on subscription tiers: create, update and delete, a lookup by
 * id, and a listing by product id. Each single result comes back as a Mono and the listing as a
 * Flux of responses.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.SubscriptionTierRequest;
import run.halo.app.ecommerce.model.SubscriptionTierResponse;

/**
 * Service interface for subscription tier management.
 */
public interface SubscriptionTierService {

    Mono<SubscriptionTierResponse> create(SubscriptionTierRequest request);

    Mono<SubscriptionTierResponse> update(Long id, SubscriptionTierRequest request);

    Mono<Void> delete(Long id);

    Mono<SubscriptionTierResponse> get(Long id);

    Flux<SubscriptionTierResponse> listByProductId(Long productId);
}
