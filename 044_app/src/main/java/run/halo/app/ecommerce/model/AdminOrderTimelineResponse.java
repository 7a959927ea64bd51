package run.halo.app.ecommerce.model;

import java.time.Instant;
import java.util.Map;

import lombok.Builder;

/**
 * One entry of an order timeline.
 */
@Builder
public record AdminOrderTimelineResponse(
    Long id,
    Long orderId,
    String eventType,
    String category,
    String fromStatus,
    String toStatus,
    String message,
    Map<String, Object> payload,
    String operator,
    Instant createdAt) {
}
