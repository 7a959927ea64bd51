/*
 * Declares management of subscription change rules: create, update, delete, fetch one by id, and
 * list a product's rules. Create and update share one request type.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.SubscriptionChangeRuleRequest;
import run.halo.app.ecommerce.model.SubscriptionChangeRuleResponse;

/**
 * Service for subscription change rule management.
 */
public interface SubscriptionChangeRuleService {

    Mono<SubscriptionChangeRuleResponse> create(SubscriptionChangeRuleRequest request);

    Mono<SubscriptionChangeRuleResponse> update(Long ruleId, SubscriptionChangeRuleRequest request);

    Mono<Void> delete(Long ruleId);

    Mono<SubscriptionChangeRuleResponse> get(Long ruleId);

    Flux<SubscriptionChangeRuleResponse> listByProductId(Long productId);
}
