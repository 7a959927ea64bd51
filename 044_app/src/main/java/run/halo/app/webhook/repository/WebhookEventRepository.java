/*
 * Reactive repository for event subscriptions. One derived query lists the rows for an event type
 * across all webhooks, and another deletes every row whose event type is in a given collection.
 */
package run.halo.app.webhook.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.webhook.entity.WebhookEvent;

@Repository
public interface WebhookEventRepository extends R2dbcRepository<WebhookEvent, Long> {

    Flux<WebhookEvent> findAllByEventType(String eventType);

    Mono<Void> deleteAllByEventTypeIn(Collection<String> eventTypes);
}
