/*
 * Defines the fixed set of webhook event types, each pairing a category label (Order, Payment,
 * Fulfillment or Subscription) with a short human-readable description. Lombok generates getters
 * for both fields, and isKnown lets other code check whether a stored event-type string still
 * matches one of these constants.
 */
package run.halo.app.webhook;

import java.util.Arrays;

import lombok.Getter;

/**
 * Webhook event types with category grouping and description.
 */
@Getter
public enum WebhookEventType {

    // Order events
    ORDER_CREATED("Order", "New order placed"),
    ORDER_PAID("Order", "Order payment completed"),
    ORDER_CANCELLED("Order", "Order cancelled"),

    // Payment events
    PAYMENT_FAILED("Payment", "Payment attempt failed"),
    PAYMENT_CANCELLED("Payment", "Payment cancelled"),

    // Fulfillment events
    FULFILLMENT_REQUESTED("Fulfillment", "Order fulfillment requested"),
    FULFILLMENT_SHIPPED("Fulfillment", "Order shipped"),
    FULFILLMENT_COMPLETED("Fulfillment", "Fulfillment completed"),

    // Subscription events
    SUBSCRIPTION_CREATED("Subscription", "Subscription created"),
    SUBSCRIPTION_TRIAL_STARTED("Subscription", "Trial started"),
    SUBSCRIPTION_TRIAL_CONVERTED("Subscription", "Trial converted to paid"),
    SUBSCRIPTION_RENEWAL_REMINDER("Subscription", "Subscription expiring soon, manual renewal required"),
    SUBSCRIPTION_RENEWAL_ORDER_CREATED("Subscription", "Renewal order created"),
    SUBSCRIPTION_RENEWED("Subscription", "Subscription renewed"),
    SUBSCRIPTION_RENEWAL_FAILED("Subscription", "Renewal payment failed"),
    SUBSCRIPTION_PLAN_CHANGED("Subscription", "Plan changed"),
    SUBSCRIPTION_QUANTITY_CHANGED("Subscription", "Quantity changed"),
    SUBSCRIPTION_CHANGE_APPLIED("Subscription", "Change applied"),
    SUBSCRIPTION_CHANGE_FAILED("Subscription", "Change failed"),
    SUBSCRIPTION_CANCEL_SCHEDULED("Subscription", "Cancellation scheduled at period end"),
    SUBSCRIPTION_CANCELLED("Subscription", "Subscription cancelled"),
    SUBSCRIPTION_PAST_DUE("Subscription", "Subscription past due"),
    SUBSCRIPTION_EXPIRED("Subscription", "Subscription expired");

    /**
     * Grouping label shared by related constants; the same literal is repeated on each constant
     * rather than derived from the name prefix.
     */
    private final String category;
    private final String description;

    WebhookEventType(String category, String description) {
        this.category = category;
        this.description = description;
    }

    /**
     * Compares against each constant's name() exactly and case-sensitively, so "ORDER_PAID" is
     * known but "order_paid" is not, and a null argument yields false. Renaming or removing a
     * constant makes stored values with the old name unknown.
     */
    public static boolean isKnown(String eventType) {
        return Arrays.stream(values()).anyMatch(et -> et.name().equals(eventType));
    }
}
