/*
 * Maps a row of order_timelines, one event of an order with its type, category, from and to
 * status, message, operator and a JsonMapColumn payload for extra data.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.JsonMapColumn;

/**
 * One event in the history of an order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("order_timelines")
public class OrderTimeline {

    @Id
    private Long id;

    private Long orderId;

    private String eventType;

    private String category;

    private String fromStatus;

    private String toStatus;

    private String message;

    private JsonMapColumn payload;

    private String operator;

    private Instant createdAt;
}
