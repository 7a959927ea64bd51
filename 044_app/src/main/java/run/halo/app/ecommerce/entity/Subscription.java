package run.halo.app.ecommerce.entity;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

import run.halo.app.ecommerce.model.JsonMapColumn;

/**
 * A customer's subscription to a plan of a subscription product.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("subscriptions")
public class Subscription {

    @Id
    private Long id;

    private Long customerId;

    private Long productId;

    private Long variantId;

    private Long planId;

    private String title;

    private Integer quantity;

    private Status status;

    private Instant trialStartAt;

    private Instant trialEndAt;

    private Instant currentPeriodStartAt;

    private Instant currentPeriodEndAt;

    private Instant paidThroughAt;

    private Boolean cancelAtPeriodEnd;

    private Instant renewalRemindedForAt;

    private JsonMapColumn effectiveEntitlements;

    private JsonMapColumn metadata;

    private Instant createdAt;

    private Instant updatedAt;

    public enum Status {
        TRIALING,
        ACTIVE,
        PAST_DUE,
        CANCELLED,
        EXPIRED
    }

    /**
     * Trialing, active and past-due subscriptions still give access; cancelled and expired do
     * not.
     */
    public boolean isLive() {
        return status == Status.TRIALING || status == Status.ACTIVE || status == Status.PAST_DUE;
    }

    /**
     * When the next payment is due: the trial end while trialing, else the current period end.
     */
    public Instant renewalAnchor() {
        return status == Status.TRIALING && trialEndAt != null ? trialEndAt : currentPeriodEndAt;
    }

    /**
     * The current subscription among several of one customer and product: a live one first, then
     * the newest.
     */
    public static Optional<Subscription> pickCurrent(List<Subscription> subscriptions) {
        return subscriptions.stream()
            .min(Comparator.comparing(Subscription::isLive).reversed()
                .thenComparing(Subscription::getId, Comparator.reverseOrder()));
    }
}
