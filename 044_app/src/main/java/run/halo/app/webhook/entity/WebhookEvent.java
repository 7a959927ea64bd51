/*
 * Maps one row of webhook_events, which pairs a webhook (through webhookId) with one event type it
 * subscribes to. A webhook with several event types has several rows.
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
 * One event type a webhook subscribes to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table("webhook_events")
public class WebhookEvent {

    @Id
    private Long id;

    private Long webhookId;

    private String eventType;
}
