/*
 * Turns a stored subscription into a response record and offers copy methods that attach a
 * customer or an upcoming renewal, or strip the entitlements. Both from overloads always leave
 * customer and upcomingRenewal null, so callers add those afterwards through withCustomer and
 * withUpcomingRenewal. Each copy method rebuilds the whole record with a single component changed.
 * Jackson omits customer from JSON when it is null and effectiveEntitlements when it is empty.
 */
package run.halo.app.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.Instant;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import run.halo.app.ecommerce.entity.Subscription;

public record SubscriptionResponse(
    Long id,
    Long customerId,
    @JsonInclude(JsonInclude.Include.NON_NULL) @Nullable CustomerResponse customer,
    Long productId,
    @Nullable String productTitle,
    Long planId,
    @Nullable String planName,
    Long variantId,
    Subscription.Status status,
    @Nullable Instant trialStartAt,
    @Nullable Instant trialEndAt,
    @Nullable Instant currentPeriodStartAt,
    @Nullable Instant currentPeriodEndAt,
    @Nullable Instant paidThroughAt,
    Integer quantity,
    Boolean cancelAtPeriodEnd,
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    Map<String, Object> effectiveEntitlements,
    Instant createdAt,
    Instant updatedAt,
    @Nullable UpcomingRenewal upcomingRenewal
) {
    public static SubscriptionResponse from(Subscription subscription) {
        // In this overload productTitle and planName are null.
        return from(subscription, null, null);
    }

    public static SubscriptionResponse from(Subscription subscription, @Nullable String productTitle,
        @Nullable String planName) {
        // A null entitlements wrapper, or one with null data, becomes an empty immutable map. The
        // NON_EMPTY rule then leaves that map out of the JSON.
        return new SubscriptionResponse(
            subscription.getId(),
            subscription.getCustomerId(),
            null,
            subscription.getProductId(),
            productTitle,
            subscription.getPlanId(),
            planName,
            subscription.getVariantId(),
            subscription.getStatus(),
            subscription.getTrialStartAt(),
            subscription.getTrialEndAt(),
            subscription.getCurrentPeriodStartAt(),
            subscription.getCurrentPeriodEndAt(),
            subscription.getPaidThroughAt(),
            subscription.getQuantity(),
            subscription.getCancelAtPeriodEnd(),
            subscription.getEffectiveEntitlements() != null
                && subscription.getEffectiveEntitlements().getData() != null
                ? subscription.getEffectiveEntitlements().getData()
                : Map.of(),
            subscription.getCreatedAt(),
            subscription.getUpdatedAt(),
            null
        );
    }

    public SubscriptionResponse withCustomer(@Nullable CustomerResponse customer) {
        // A null customer returns this same instance, so this method cannot clear a customer that
        // is already set. By contrast, withUpcomingRenewal always builds a new copy and accepts
        // null, which clears the renewal.
        if (customer == null) {
            return this;
        }
        return new SubscriptionResponse(id, customerId, customer, productId, productTitle, planId, planName,
            variantId, status, trialStartAt, trialEndAt, currentPeriodStartAt, currentPeriodEndAt,
            paidThroughAt, quantity, cancelAtPeriodEnd, effectiveEntitlements, createdAt, updatedAt,
            upcomingRenewal);
    }

    public SubscriptionResponse withUpcomingRenewal(@Nullable UpcomingRenewal upcomingRenewal) {
        // Every other component is carried over unchanged, including any customer set earlier.
        // That lets the two with-methods be chained in either order.
        return new SubscriptionResponse(id, customerId, customer, productId, productTitle, planId,
            planName, variantId, status, trialStartAt, trialEndAt, currentPeriodStartAt,
            currentPeriodEndAt, paidThroughAt, quantity, cancelAtPeriodEnd, effectiveEntitlements,
            createdAt, updatedAt, upcomingRenewal);
    }

    /** Omitted from JSON when empty. */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, Object> effectiveEntitlements() {
        return effectiveEntitlements;
    }

    /** Returns a copy with the entitlements map emptied. */
    public SubscriptionResponse withoutEntitlements() {
        // When there is nothing to remove, the same instance is returned and no copy is made.
        // Otherwise the copy holds Map.of(), which serializes as absent. The null check covers
        // records created directly through the constructor rather than through from.
        if (effectiveEntitlements == null || effectiveEntitlements.isEmpty()) {
            return this;
        }
        return new SubscriptionResponse(id, customerId, customer, productId, productTitle, planId,
            planName, variantId, status, trialStartAt, trialEndAt, currentPeriodStartAt,
            currentPeriodEndAt, paidThroughAt, quantity,
            cancelAtPeriodEnd, Map.of(), createdAt, updatedAt, upcomingRenewal);
    }

    /** Omitted from JSON when null. */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public @Nullable CustomerResponse customer() {
        return customer;
    }
}
