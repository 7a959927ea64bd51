/*
 * Maps one row of subscription_policies to an object that Lombok's builder or constructors create,
 * tied to its product through productId and carrying extra data in a JSON map column.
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
 * The subscription rules of one product.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscription_policies")
public class SubscriptionPolicy {

    @Id
    private Long id;

    private Long productId;

    /**
     * Builder.Default keeps the 7 when the builder is given no value for this field.
     */
    @Builder.Default
    private Integer renewalLeadDays = 7;

    private Boolean singleSubscription;

    private Boolean trialOncePerCustomer;

    private JsonMapColumn metadata;

    private Instant createdAt;

    private Instant updatedAt;
}
