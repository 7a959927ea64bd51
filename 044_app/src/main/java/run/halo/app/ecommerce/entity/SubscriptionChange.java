/*
 * Maps a row of subscription_changes to a Lombok data class. It holds the subscription, the paying
 * order, a change type, a status of PENDING, APPLIED or CANCELLED, and JsonMapColumn values for
 * the before and after snapshots and the pricing.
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
 * A change of a subscription (purchase, renewal, plan or quantity change, cancel), applied when paid.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscription_changes")
public class SubscriptionChange {

    @Id
    private Long id;

    private Long subscriptionId;

    private Long orderId;

    private Type type;

    private Status status;

    private JsonMapColumn fromSnapshot;

    private JsonMapColumn toSnapshot;

    private JsonMapColumn pricing;

    /**
     * Null until a caller sets it, and nothing here ties it to the APPLIED status.
     */
    private Instant appliedAt;

    private Instant createdAt;

    public enum Status {
        PENDING,
        APPLIED,
        CANCELLED
    }

    public enum Type {
        PURCHASE,
        RENEWAL,
        PLAN_CHANGE,
        QUANTITY_CHANGE,
        TRIAL_CONVERT,
        CANCEL,
        EXPIRE
    }
}
