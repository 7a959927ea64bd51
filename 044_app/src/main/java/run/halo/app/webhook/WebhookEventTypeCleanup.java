/*
 * Runs once the application is ready, scanning every stored webhook subscription for event-type
 * strings that no longer match a WebhookEventType constant and deleting all subscriptions of those
 * types in a single repository call.
 */
package run.halo.app.webhook;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.webhook.entity.WebhookEvent;
import run.halo.app.webhook.repository.WebhookEventRepository;

/**
 * Purges webhook subscriptions registered for event types that are no longer defined in
 * {@link WebhookEventType}.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class WebhookEventTypeCleanup {

    private final WebhookEventRepository webhookEventRepository;

    @EventListener(ApplicationReadyEvent.class)
    public Mono<Void> cleanUpRemovedEventTypes() {
        return webhookEventRepository.findAll()
            .map(WebhookEvent::getEventType)
            .filter(eventType -> !WebhookEventType.isKnown(eventType))
            .distinct()
            .collectList()
            .flatMap(staleEventTypes -> {
                // An empty list skips both the delete call and the log line.
                if (staleEventTypes.isEmpty()) {
                    return Mono.empty();
                }
                log.info("Removing webhook subscriptions of removed event types: {}",
                    staleEventTypes);
                return webhookEventRepository.deleteAllByEventTypeIn(staleEventTypes);
            })
            .then()
            .doOnError(
                e -> log.warn("Failed to clean up stale webhook event type subscriptions", e));
    }
}
