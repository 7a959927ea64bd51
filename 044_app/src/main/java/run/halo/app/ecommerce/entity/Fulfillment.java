/*
 * Maps a row of fulfillments to a Lombok data class. Status is one of PENDING, SHIPPED, COMPLETED
 * or FAILED, and a retry count, an error message and a next retry time sit beside the shipped and
 * completed times.
 */
package run.halo.app.ecommerce.entity;

import java.time.Instant;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * A delivery of some items of an order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("fulfillments")
public class Fulfillment {

    @Id
    private Long id;

    private Long orderId;

    /**
     * Uses the shared FulfillmentType enum, which is either PHYSICAL or VIRTUAL.
     */
    private FulfillmentType type;

    private String provider;

    private FulfillmentStatus status;

    private Integer retryCount;

    private String errorMessage;

    private Instant nextRetryAt;

    private Instant shippedAt;

    private Instant completedAt;

    private Instant createdAt;

    private Instant updatedAt;

    public enum FulfillmentStatus {
        PENDING,
        SHIPPED,
        COMPLETED,
        FAILED
    }
}
