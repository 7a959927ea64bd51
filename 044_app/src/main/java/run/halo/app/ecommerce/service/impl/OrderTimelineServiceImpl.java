/*
 * Appends entries to an order's timeline and reads them back. Every write goes through save, which
 * stamps the time and wraps the payload in a JsonMapColumn. recordOrderCreated and addAdminNote
 * build particular entries on top of recordEvent or save, and toResponse unwraps the payload again
 * for listByOrderId and addAdminNote.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.OrderTimeline;
import run.halo.app.ecommerce.model.AdminOrderTimelineResponse;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.OrderTimelineNoteRequest;
import run.halo.app.ecommerce.repository.OrderTimelineRepository;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.util.SecurityUtils;

@Service
@RequiredArgsConstructor
class OrderTimelineServiceImpl implements OrderTimelineService {

    private final OrderTimelineRepository timelineRepository;

    @Override
    public Mono<Void> recordEvent(Long orderId, String eventType, String category,
        @Nullable String fromStatus, @Nullable String toStatus, @Nullable String message,
        @Nullable Map<String, ?> payload, @Nullable String operator) {
        // Drops the saved entity, so callers see only completion.
        return save(orderId, eventType, category, fromStatus, toStatus, message, payload, operator)
            .then();
    }

    @Override
    public Mono<Void> recordOrderCreated(Order order, List<OrderItem> items) {
        // A LinkedHashMap keeps the keys in insertion order in the stored payload.
        var payload = new LinkedHashMap<String, Object>();
        payload.put("orderCode", order.getOrderCode());
        payload.put("totalAmount", order.getTotalAmount());
        // Map.of throws NullPointerException on a null value, so each item needs a variant id and
        // a quantity here.
        payload.put("items", items.stream()
            .map(item -> Map.of("productVariantId", item.getProductVariantId(),
                "quantity", item.getQuantity()))
            .toList());
        // A new order has no from-status. The to-status is the order's status name, or null when
        // the order has none.
        return recordEvent(order.getId(), "ORDER_CREATED", "ORDER", null,
            order.getStatus() == null ? null : order.getStatus().name(), "Order created", payload,
            null);
    }

    @Override
    public Mono<AdminOrderTimelineResponse> addAdminNote(Long orderId,
        OrderTimelineNoteRequest request) {
        // The operator is the current username, or "ADMIN" when none is found. The note content is
        // trimmed and stored as the message, with no payload.
        return SecurityUtils.currentUsername()
            .defaultIfEmpty("ADMIN")
            .flatMap(username -> save(orderId, "ADMIN_NOTE", "NOTE", null, null,
                request.content().trim(), null, username))
            .map(OrderTimelineServiceImpl::toResponse);
    }

    @Override
    public Flux<AdminOrderTimelineResponse> listByOrderId(Long orderId) {
        // Entries come back oldest first, by ascending id.
        return timelineRepository.findByOrderIdOrderByIdAsc(orderId)
            .map(OrderTimelineServiceImpl::toResponse);
    }

    /**
     * The cast is unchecked because the payload arrives with a wildcard value type. Copying it
     * into a new LinkedHashMap keeps its iteration order.
     */
    @SuppressWarnings("unchecked")
    private Mono<OrderTimeline> save(Long orderId, String eventType, String category,
        String fromStatus, String toStatus, String message, Map<String, ?> payload,
        String operator) {
        return timelineRepository.save(OrderTimeline.builder()
            .orderId(orderId)
            .eventType(eventType)
            .category(category)
            .fromStatus(fromStatus)
            .toStatus(toStatus)
            .message(message)
            .payload(payload == null ? null
                : JsonMapColumn.of(new LinkedHashMap<>((Map<String, Object>) payload)))
            .operator(operator)
            .createdAt(Instant.now())
            .build());
    }

    /**
     * A null payload column stays null; otherwise its inner map is returned.
     */
    private static AdminOrderTimelineResponse toResponse(OrderTimeline timeline) {
        return AdminOrderTimelineResponse.builder()
            .id(timeline.getId())
            .orderId(timeline.getOrderId())
            .eventType(timeline.getEventType())
            .category(timeline.getCategory())
            .fromStatus(timeline.getFromStatus())
            .toStatus(timeline.getToStatus())
            .message(timeline.getMessage())
            .payload(timeline.getPayload() == null ? null : timeline.getPayload().getData())
            .operator(timeline.getOperator())
            .createdAt(timeline.getCreatedAt())
            .build();
    }
}
