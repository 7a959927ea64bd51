/*
 * Maps a row of fulfillment_histories, one recorded action on a fulfilment, with the status before
 * and after, a message and who did it.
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
 * One state change of a fulfilment.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("fulfillment_histories")
public class FulfillmentHistory {

    @Id
    private Long id;

    private Long fulfillmentId;

    private String action;

    /**
     * Strings rather than the FulfillmentStatus enum, so any text is accepted.
     */
    private String statusBefore;

    private String statusAfter;

    private String message;

    private String operator;

    private Instant createdAt;
}
