/*
 * Declares a bulk lookup of subscription plans by a set of variant ids.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.SubscriptionPlan;

public interface SubscriptionPlanRepositoryCustom {
    Flux<SubscriptionPlan> findByVariantIdIn(Collection<Long> variantIds);
}
