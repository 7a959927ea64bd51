/*
 * Contract for writing and reading an order's timeline: generic events, an order-created entry,
 * admin notes, and listing one order's entries as admin responses.
 */
package run.halo.app.ecommerce.service;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.model.AdminOrderTimelineResponse;
import run.halo.app.ecommerce.model.OrderTimelineNoteRequest;

/**
 * The history of an order: status changes, payments, fulfilments and admin notes.
 */
public interface OrderTimelineService {

    /**
     * General entry point: eventType and category classify the entry. The status pair, message,
     * payload and operator are optional and may be null.
     */
    Mono<Void> recordEvent(Long orderId, String eventType, String category,
        @Nullable String fromStatus, @Nullable String toStatus, @Nullable String message,
        @Nullable Map<String, ?> payload, @Nullable String operator);

    /**
     * Records an order's creation, given its items.
     */
    Mono<Void> recordOrderCreated(Order order, List<OrderItem> items);

    Mono<AdminOrderTimelineResponse> addAdminNote(Long orderId, OrderTimelineNoteRequest request);

    Flux<AdminOrderTimelineResponse> listByOrderId(Long orderId);
}
