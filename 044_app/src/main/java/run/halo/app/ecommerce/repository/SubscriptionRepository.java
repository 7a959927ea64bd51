/*
 * Reactive CRUD access to subscriptions, listed by customer, by customer and product, or by
 * status. A customer can hold several subscriptions for one product.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.repository.reactive.ReactiveCrudRepository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.Subscription;

public interface SubscriptionRepository extends ReactiveCrudRepository<Subscription, Long> {

    Flux<Subscription> findByCustomerIdAndProductId(Long customerId, Long productId);

    Flux<Subscription> findByCustomerId(Long customerId);

    Flux<Subscription> findByStatus(Subscription.Status status);
}
