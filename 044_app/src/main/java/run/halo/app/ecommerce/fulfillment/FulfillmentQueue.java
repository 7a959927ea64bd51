/*
 * Runs automatic fulfilments one at a time on a background stream. enqueue pushes an id into an
 * in-memory sink, and the worker started after construction passes each id to process in the order
 * it arrived. process ships a pending or failed fulfilment, writes a history row and publishes
 * FulfillmentShippedEvent, all in one transaction. Any error is handed to markFailed, which
 * schedules a retry and keeps the stream alive.
 */
package run.halo.app.ecommerce.fulfillment;

import java.time.Duration;
import java.time.Instant;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.ReactiveTransactionManager;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;

import reactor.core.Disposable;
import reactor.core.publisher.Mono;
import reactor.core.publisher.Sinks;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentHistory;
import run.halo.app.ecommerce.event.FulfillmentShippedEvent;
import run.halo.app.ecommerce.repository.FulfillmentHistoryRepository;
import run.halo.app.ecommerce.repository.FulfillmentRepository;

/**
 * Delivers automatic (virtual) fulfilments one after another, off the request: a pending or
 * failed fulfilment is marked shipped; on an error it is marked failed with a later retry time.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class FulfillmentQueue {

    private final FulfillmentRepository fulfillmentRepository;

    private final FulfillmentHistoryRepository historyRepository;

    private final TransactionalEventPublisher eventPublisher;

    private final ReactiveTransactionManager txManager;

    /**
     * A unicast sink allows a single subscriber, the worker; onBackpressureBuffer holds ids that
     * are emitted before the worker subscribes or faster than it consumes them.
     */
    private final Sinks.Many<Long> queue = Sinks.many().unicast().onBackpressureBuffer();

    private Disposable worker;

    public void enqueue(Long fulfillmentId) {
        queue.emitNext(fulfillmentId, Sinks.EmitFailureHandler.busyLooping(Duration.ofSeconds(1)));
    }

    @PostConstruct
    void start() {
        // concatMap handles one id at a time. onErrorResume sits inside it, so a failed id does
        // not end the worker stream.
        worker = queue.asFlux()
            .concatMap(id -> process(id)
                .onErrorResume(e -> markFailed(id, e)))
            .subscribe();
    }

    @PreDestroy
    void stop() {
        if (worker != null) {
            worker.dispose();
        }
    }

    private Mono<Void> process(Long fulfillmentId) {
        var tx = TransactionalOperator.create(txManager);
        // If the id is unknown, or the status is anything other than PENDING or FAILED (for
        // example SHIPPED), the result is an empty Mono: nothing is saved and no event is
        // published. This also makes a repeated enqueue of the same id harmless.
        return fulfillmentRepository.findById(fulfillmentId)
            .filter(f -> f.getStatus() == Fulfillment.FulfillmentStatus.PENDING
                || f.getStatus() == Fulfillment.FulfillmentStatus.FAILED)
            .flatMap(f -> {
                var before = f.getStatus();
                f.setStatus(Fulfillment.FulfillmentStatus.SHIPPED);
                f.setShippedAt(Instant.now());
                f.setErrorMessage(null);
                f.setUpdatedAt(Instant.now());
                // The history insert and the event are chained after the save inside the
                // transaction, so an error at any step rolls back the shipped status and sends the
                // id to markFailed.
                return fulfillmentRepository.save(f)
                    .flatMap(saved -> historyRepository.save(FulfillmentHistory.builder()
                            .fulfillmentId(saved.getId())
                            .action("SHIPPED")
                            .statusBefore(before.name())
                            .statusAfter(saved.getStatus().name())
                            .message("Virtual fulfillment delivered")
                            .operator("SYSTEM")
                            .createdAt(Instant.now())
                            .build())
                        .then(eventPublisher.publishEvent(
                            source -> new FulfillmentShippedEvent(source, saved.getId()))));
            })
            .as(tx::transactional)
            .then();
    }

    private Mono<Void> markFailed(Long fulfillmentId, Throwable error) {
        log.warn("Failed to deliver fulfillment {}: {}", fulfillmentId, error.getMessage());
        // The closing onErrorResume swallows errors raised by this recovery itself, such as a
        // failed save, so the worker keeps consuming later ids.
        return fulfillmentRepository.findById(fulfillmentId)
            .flatMap(f -> {
                int retries = f.getRetryCount() == null ? 0 : f.getRetryCount();
                f.setStatus(Fulfillment.FulfillmentStatus.FAILED);
                f.setRetryCount(retries + 1);
                f.setErrorMessage(error.getMessage());
                // The backoff doubles with each earlier attempt and is capped at 2^10 minutes: 0
                // prior retries gives 1 minute, 3 gives 8 minutes, and 10 or more gives 1024
                // minutes.
                f.setNextRetryAt(Instant.now().plus(Duration.ofMinutes(1L << Math.min(retries, 10))));
                return fulfillmentRepository.save(f);
            })
            .then()
            .onErrorResume(e -> Mono.empty());
    }
}
