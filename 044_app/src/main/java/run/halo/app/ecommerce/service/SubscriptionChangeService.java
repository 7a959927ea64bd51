/*
 * Declares the subscription change lifecycle. It covers customer quote, create, cancel and
 * renewal-order calls scoped by customer and subscription id, handlers for paid and cancelled
 * order events, and applying a checkout change or a paid pending change by id. It also covers
 * trial conversion, renewal reminders, and expiry or end-of-period cancellation.
 */
package run.halo.app.ecommerce.service;

import java.time.Instant;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.model.ChangeCreateRequest;
import run.halo.app.ecommerce.model.ChangeCreateResponse;
import run.halo.app.ecommerce.model.ChangeQuoteRequest;
import run.halo.app.ecommerce.model.ChangeQuoteResponse;
import run.halo.app.ecommerce.model.SubscriptionChangeResponse;

public interface SubscriptionChangeService {

    Mono<ChangeQuoteResponse> quoteForCustomer(
        Long customerId,
        Long subscriptionId,
        ChangeQuoteRequest request
    );

    Mono<ChangeCreateResponse> createForCustomer(
        Long customerId,
        Long subscriptionId,
        ChangeCreateRequest request
    );

    /**
     * The event handlers return Mono<Void>, so the work happens only when the caller subscribes.
     */
    Mono<Void> onOrderPaid(OrderPaidEvent event);

    Mono<Void> applyCheckoutChange(
        Subscription subscription,
        Order order,
        OrderItem orderItem,
        SubscriptionPlan target
    );

    Mono<Void> onOrderCancelled(OrderCancelledEvent event);

    Mono<Void> applyPaidPendingChange(Long changeId);

    Mono<Void> cancelForCustomer(
        Long customerId,
        Long subscriptionId,
        boolean cancelAtPeriodEnd
    );

    Mono<Void> cancelImmediate(Long subscriptionId);

    Flux<SubscriptionChangeResponse> listChanges(Long subscriptionId);

    Mono<ChangeCreateResponse> createTrialConvertOrder(Long subscriptionId);

    /**
     * These time-driven calls take an explicit instant instead of reading a clock, so the caller
     * decides the moment used.
     */
    Mono<Void> remindRenewal(Long subscriptionId, Instant at);

    Mono<ChangeCreateResponse> createRenewalOrderForCustomer(
        Long customerId,
        Long subscriptionId
    );

    Mono<Void> expireOrCancelAtPeriodEnd(Long subscriptionId, Instant at);

    Mono<Void> expire(Long subscriptionId, Instant expiredAt);
}
