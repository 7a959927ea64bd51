/*
 * Reactive R2DBC repository for delivery logs. Its one derived query finds logs in a given status
 * whose next retry instant is at or before the instant passed in.
 */
package run.halo.app.webhook.repository;

import java.time.Instant;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.webhook.entity.WebhookDeliveryLog;

@Repository
public interface WebhookDeliveryLogRepository extends R2dbcRepository<WebhookDeliveryLog, Long> {

    Flux<WebhookDeliveryLog> findAllByStatusAndNextRetryAtLessThanEqual(String status, Instant now);
}
