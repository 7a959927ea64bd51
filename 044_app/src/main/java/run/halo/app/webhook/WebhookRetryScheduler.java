/*
 * Each run finds the deliveries in RETRYING status whose nextRetryAt has passed and hands them to
 * the dispatcher one at a time.
 */
package run.halo.app.webhook;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.webhook.dispatcher.WebhookEventDispatcher;
import run.halo.app.webhook.entity.DeliveryStatus;
import run.halo.app.webhook.repository.WebhookDeliveryLogRepository;

/**
 * Hands every delivery whose retry time has come back to the dispatcher, once a minute.
 */
@Component
@RequiredArgsConstructor
class WebhookRetryScheduler {

    private final WebhookDeliveryLogRepository deliveryLogRepository;

    private final WebhookEventDispatcher dispatcher;

    @Scheduled(fixedDelay = 60_000)
    Mono<Void> retryDueDeliveries() {
        // defer reads the current time afresh on each run. A retry that errors is skipped, so the
        // remaining due deliveries are still tried.
        return Flux.defer(() -> deliveryLogRepository.findAllByStatusAndNextRetryAtLessThanEqual(
                DeliveryStatus.RETRYING.name(), Instant.now()))
            .concatMap(deliveryLog -> dispatcher.retryDelivery(deliveryLog)
                .onErrorResume(e -> Mono.empty()))
            .then();
    }
}
