/*
 * A stored tier of a subscription product, mapped to the subscription_tiers table, with its
 * entitlements and metadata held as JSON map columns.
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
 * A level of a subscription product, with its entitlements.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscription_tiers")
public class SubscriptionTier {

    @Id
    private Long id;

    /**
     * Id of the product this tier belongs to.
     */
    private Long productId;

    private String name;

    private String handle;

    /**
     * Ordering value for the tier; nothing here limits its range or requires it to be unique
     * within a product.
     */
    private Integer sortOrder;

    private JsonMapColumn entitlements;

    private JsonMapColumn metadata;

    private Instant createdAt;

    private Instant updatedAt;
}
