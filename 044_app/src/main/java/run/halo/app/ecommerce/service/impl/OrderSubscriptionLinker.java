/*
 * Looks up, for a batch of order ids, the subscriptions linked to each order through subscription
 * change records. Changes are grouped into ordered sets of subscription ids per order, the
 * subscriptions are fetched in one query, and each link becomes a response carrying the
 * subscription's title and status when found.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.model.OrderSubscriptionResponse;
import run.halo.app.ecommerce.repository.SubscriptionChangeRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;

@Component
@RequiredArgsConstructor
class OrderSubscriptionLinker {

    private final SubscriptionChangeRepository changeRepository;

    private final SubscriptionRepository subscriptionRepository;

    Mono<List<OrderSubscriptionResponse>> listByOrderId(Long orderId) {
        // Delegates to the batch lookup and returns an empty list when the order has no linked
        // subscriptions.
        return listByOrderIds(List.of(orderId))
            .map(map -> map.getOrDefault(orderId, List.of()));
    }

    Mono<Map<Long, List<OrderSubscriptionResponse>>> listByOrderIds(Collection<Long> orderIds) {
        // A null or empty id collection short-circuits to an empty map without querying.
        if (CollectionUtils.isEmpty(orderIds)) {
            return Mono.just(Map.of());
        }

        return changeRepository.findByOrderIdIn(orderIds)
            .collectList()
            .flatMap(this::toResponses);
    }

    private Mono<Map<Long, List<OrderSubscriptionResponse>>> toResponses(
        List<SubscriptionChange> changes) {
        var orderToSubscriptionIds = new LinkedHashMap<Long, LinkedHashSet<Long>>();
        for (var change : changes) {
            // Changes missing either id cannot form a link and are skipped.
            if (change.getOrderId() == null || change.getSubscriptionId() == null) {
                continue;
            }
            // The set drops repeated subscription ids for one order, e.g. three changes on the
            // same subscription give one response, while keeping first-seen order.
            orderToSubscriptionIds.computeIfAbsent(change.getOrderId(),
                    ignored -> new LinkedHashSet<>())
                .add(change.getSubscriptionId());
        }
        // Skips the subscription query when no change formed a link.
        if (orderToSubscriptionIds.isEmpty()) {
            return Mono.just(Map.of());
        }

        // distinct lets a subscription shared by several orders be requested once.
        var subscriptionIds = orderToSubscriptionIds.values().stream()
            .flatMap(Collection::stream)
            .distinct()
            .toList();

        return subscriptionRepository.findAllById(subscriptionIds)
            .collectList()
            .map(subscriptions -> {
                var subscriptionById = new LinkedHashMap<Long, Subscription>();
                for (var subscription : subscriptions) {
                    if (subscription.getId() != null) {
                        subscriptionById.put(subscription.getId(), subscription);
                    }
                }

                var result = new LinkedHashMap<Long, List<OrderSubscriptionResponse>>();
                orderToSubscriptionIds.forEach((orderId, ids) -> {
                    var linked = new ArrayList<OrderSubscriptionResponse>();
                    for (var subscriptionId : ids) {
                        // A subscription id with no fetched record still yields a response with
                        // only its id, title and status left null.
                        var linkedSubscription = subscriptionById.get(subscriptionId);
                        linked.add(OrderSubscriptionResponse.builder()
                            .id(subscriptionId)
                            .productTitle(linkedSubscription == null
                                ? null : linkedSubscription.getTitle())
                            .status(linkedSubscription == null
                                ? null : linkedSubscription.getStatus())
                            .build());
                    }
                    // List.copyOf gives each order an unmodifiable list; orders whose changes
                    // formed no link have no key at all.
                    result.put(orderId, List.copyOf(linked));
                });
                return result;
            });
    }
}
