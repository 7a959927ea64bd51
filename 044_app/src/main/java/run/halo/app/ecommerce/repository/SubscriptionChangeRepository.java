/*
 * Reactive CRUD access to subscription changes. They can be looked up by order, by subscription
 * with a status filter, or by status across all subscriptions for changes that are tied to an
 * order.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionChange;

public interface SubscriptionChangeRepository
    extends ReactiveCrudRepository<SubscriptionChange, Long> {

    Flux<SubscriptionChange> findByOrderId(Long orderId);

    Flux<SubscriptionChange> findByOrderIdIn(Collection<Long> orderIds);

    Flux<SubscriptionChange> findBySubscriptionIdOrderByCreatedAtDesc(Long subscriptionId);

    /**
     * Takes the change with the highest id among those that have the given status.
     */
    Mono<SubscriptionChange> findFirstBySubscriptionIdAndStatusOrderByIdDesc(
        Long subscriptionId, SubscriptionChange.Status status);

    Flux<SubscriptionChange> findBySubscriptionIdAndStatus(
        Long subscriptionId, SubscriptionChange.Status status);

    Flux<SubscriptionChange> findByStatusAndOrderIdNotNull(SubscriptionChange.Status status);
}
