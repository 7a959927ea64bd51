/*
 * Both calls are keyed by product id rather than by a policy id, and they return response models
 * instead of the stored entity.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.SubscriptionPolicyRequest;
import run.halo.app.ecommerce.model.SubscriptionPolicyResponse;

/**
 * Reads and updates per-product subscription policy.
 */
public interface SubscriptionPolicyService {

    Mono<SubscriptionPolicyResponse> getByProductId(Long productId);

    Mono<SubscriptionPolicyResponse> update(Long productId, SubscriptionPolicyRequest request);
}
