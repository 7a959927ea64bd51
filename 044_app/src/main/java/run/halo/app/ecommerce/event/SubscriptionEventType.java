/*
 * The kinds of subscription lifecycle change that a SubscriptionEvent reports through its type
 * field.
 */
package run.halo.app.ecommerce.event;

public enum SubscriptionEventType {
    CREATED,
    TRIAL_STARTED,
    TRIAL_CONVERTED,
    RENEWED,
    RENEWAL_ORDER_CREATED,
    RENEWAL_REMINDER,
    PLAN_CHANGED,
    QUANTITY_CHANGED,
    CHANGE_APPLIED,
    CANCEL_SCHEDULED,
    CANCELLED,
    PAST_DUE,
    EXPIRED
}
