/*
 * Maps one row of webhook_delivery_logs, recording a single delivery of an event to a webhook. It
 * holds the request that was sent, the response that came back, the timing and the outcome, and
 * the retry fields. Rows point to their webhook through webhookId, and the repository finds due
 * retries by matching status and nextRetryAt.
 */
package run.halo.app.webhook.entity;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * One delivery of an event to a webhook, with its request, response and retry state.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("webhook_delivery_logs")
public class WebhookDeliveryLog {

    @Id
    private Long id;

    private Long webhookId;

    private String eventType;

    private String deliveryId;

    private String requestUrl;

    private String requestHeaders;

    private String requestBody;

    private Integer responseStatus;

    private String responseHeaders;

    private String responseBody;

    private Integer durationMs;

    private Boolean success;

    private Integer attemptNumber;

    private String status;

    private String errorMessage;

    /**
     * The repository's retry query compares this with the current instant, so a row with no value
     * here never counts as due.
     */
    private Instant nextRetryAt;

    private Instant createdAt;
}
