package run.halo.app.webhook.entity;

/**
 * State of a webhook delivery log.
 */
public enum DeliveryStatus {
    PENDING,
    DELIVERED,
    RETRYING,
    FAILED
}
