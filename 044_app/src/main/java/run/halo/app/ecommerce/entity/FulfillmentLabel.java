/*
 * Maps a row of fulfillment_labels holding the carrier, tracking number and tracking URL of a
 * fulfilment; it has a createdAt but no updatedAt.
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
 * The carrier and tracking of a shipped fulfilment.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("fulfillment_labels")
public class FulfillmentLabel {

    @Id
    private Long id;

    /**
     * Holds only the id, and this class keeps no one-label-per-fulfilment rule.
     */
    private Long fulfillmentId;

    private String carrier;

    private String trackingNumber;

    private String trackingUrl;

    private Instant createdAt;
}
