/*
 * Runs automatic fulfilments on a single background worker. enqueue pushes an id into an in-memory
 * sink, and the worker that start subscribes takes the ids strictly one at a time. For each id,
 * process loads the fulfilment, fetches one code per unit from each enabled CDK config's remote
 * endpoint and saves the codes. It then marks the fulfilment SHIPPED, writes a history row and
 * publishes an event, all in one transaction. Any error in that chain goes to markFailed for that
 * id only, and markFailed writes outside the rolled-back transaction. Ids enqueued before start
 * are buffered until the worker subscribes.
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
import org.springframework.util.StringUtils;

import reactor.core.Disposable;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.publisher.Sinks;

import run.halo.app.ecommerce.delivery.CdkRemoteTestService;
import run.halo.app.ecommerce.entity.Cdk;
import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentHistory;
import run.halo.app.ecommerce.entity.VirtualDeliveryConfig;
import run.halo.app.ecommerce.event.FulfillmentShippedEvent;
import run.halo.app.ecommerce.model.CdkDeliveryConfig;
import run.halo.app.ecommerce.repository.CdkRepository;
import run.halo.app.ecommerce.repository.FulfillmentHistoryRepository;
import run.halo.app.ecommerce.repository.FulfillmentItemRepository;
import run.halo.app.ecommerce.repository.FulfillmentRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.VirtualDeliveryConfigRepository;
import run.halo.app.infra.utils.JsonUtils;

/**
 * Delivers automatic (virtual) fulfilments one after another, off the request: a pending or
 * failed fulfilment gets what the CDK delivery configs of its items' variants deliver and is then
 * marked shipped; on an error it is marked failed with the error and a later retry time.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class FulfillmentQueue {

    private final FulfillmentRepository fulfillmentRepository;

    private final FulfillmentHistoryRepository historyRepository;

    private final FulfillmentItemRepository fulfillmentItemRepository;

    private final OrderItemRepository orderItemRepository;

    private final VirtualDeliveryConfigRepository deliveryConfigRepository;

    private final CdkRepository cdkRepository;

    private final CdkRemoteTestService cdkRemoteService;

    private final TransactionalEventPublisher eventPublisher;

    private final ReactiveTransactionManager txManager;

    /**
     * Unicast sink: only the one worker may subscribe, and ids emitted before it subscribes or
     * faster than it consumes are buffered without a bound.
     */
    private final Sinks.Many<Long> queue = Sinks.many().unicast().onBackpressureBuffer();

    private Disposable worker;

    public void enqueue(Long fulfillmentId) {
        // When another thread emits at the same moment, busyLooping retries the emission for up to
        // one second instead of failing at once.
        queue.emitNext(fulfillmentId, Sinks.EmitFailureHandler.busyLooping(Duration.ofSeconds(1)));
    }

    @PostConstruct
    void start() {
        // concatMap handles one fulfilment at a time, in arrival order. onErrorResume sits inside
        // it, so a failing id ends in markFailed rather than as an error on the outer flux, which
        // would cancel the worker for every later id.
        worker = queue.asFlux()
            .concatMap(id -> process(id)
                .onErrorResume(e -> markFailed(id, e)))
            .subscribe();
    }

    @PreDestroy
    void stop() {
        if (worker != null) {
            // Disposing cancels the worker; ids still waiting in the buffer are not processed.
            worker.dispose();
        }
    }

    private Mono<Void> process(Long fulfillmentId) {
        // One transaction per id covers the code rows, the status save and the history row, so a
        // failure in any of them, or in a remote call, rolls all of them back.
        var tx = TransactionalOperator.create(txManager);
        // A missing fulfilment, or one in any status other than PENDING or FAILED (for example
        // already SHIPPED), yields empty: nothing is delivered and the id completes without an
        // error.
        return fulfillmentRepository.findById(fulfillmentId)
            .filter(f -> f.getStatus() == Fulfillment.FulfillmentStatus.PENDING
                || f.getStatus() == Fulfillment.FulfillmentStatus.FAILED)
            .delayUntil(this::deliverCdks)
            .flatMap(f -> {
                // Read before the status is overwritten, for the history row's statusBefore.
                var before = f.getStatus();
                f.setStatus(Fulfillment.FulfillmentStatus.SHIPPED);
                f.setShippedAt(Instant.now());
                f.setErrorMessage(null);
                f.setUpdatedAt(Instant.now());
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

    /**
     * Stores one code per unit of each item whose variant has an enabled CDK delivery config as a
     * Cdk row of the order item.
     */
    private Mono<Void> deliverCdks(Fulfillment fulfillment) {
        // Each fulfilment item is traced to its order item's variant, and every enabled CDK config
        // of that variant fetches codes for the fulfilment item's own quantity; a null isEnabled
        // counts as enabled. A quantity of 2 gives two remote calls and two saved rows, in call
        // order.
        return fulfillmentItemRepository.findAllByFulfillmentId(fulfillment.getId())
            .concatMap(item -> orderItemRepository.findById(item.getOrderItemId())
                .flatMapMany(orderItem -> deliveryConfigRepository
                    .findByProductVariantIdAndDeliveryType(orderItem.getProductVariantId(),
                        VirtualDeliveryConfig.DeliveryType.CDK)
                    .filter(config -> !Boolean.FALSE.equals(config.getIsEnabled()))
                    .flatMapMany(config -> {
                        // The config's stored JSON map is converted into the typed
                        // CdkDeliveryConfig that the remote call takes.
                        var cdkConfig = JsonUtils.DEFAULT_JSON_MAPPER.convertValue(
                            config.getConfig() == null ? null : config.getConfig().getData(),
                            CdkDeliveryConfig.class);
                        // Units are fetched one after another. One failed unit ends the whole
                        // chain, and any codes already saved roll back with the transaction.
                        return Flux.range(0, item.getQuantity()).concatMap(unit -> fetchCdk(cdkConfig));
                    })
                    .concatMap(answer -> cdkRepository.save(Cdk.builder()
                        .productVariantId(orderItem.getProductVariantId())
                        .orderItemId(orderItem.getId())
                        .code(answer.getCode())
                        .secret(answer.getSecret())
                        .expireAt(answer.getExpireAt())
                        .remark(answer.getRemark())
                        .status("SOLD")
                        .soldAt(Instant.now())
                        .createdAt(Instant.now())
                        .build()))))
            .then();
    }

    /**
     * Calls the config's remote endpoint as the console's test call does; a successful answer is
     * one code as JSON ({@code code}, and optionally {@code secret}, {@code expireAt},
     * {@code remark}).
     */
    private Mono<Cdk> fetchCdk(CdkDeliveryConfig cdkConfig) {
        return cdkRemoteService.test(cdkConfig).map(response -> {
            // An unsuccessful response, or a body with a blank code, throws inside map, which
            // Reactor turns into an error signal; the failed fulfilment's errorMessage then starts
            // with this message's fixed prefix.
            var cdk = response.success() ? JsonUtils.jsonToObject(response.message(), Cdk.class)
                : null;
            if (cdk == null || !StringUtils.hasText(cdk.getCode())) {
                throw new IllegalStateException("CDK endpoint gave no code (status "
                    + response.statusCode() + "): " + response.message());
            }
            return cdk;
        });
    }

    private Mono<Void> markFailed(Long fulfillmentId, Throwable error) {
        log.warn("Failed to deliver fulfillment {}: {}", fulfillmentId, error.getMessage());
        return fulfillmentRepository.findById(fulfillmentId)
            .flatMap(f -> {
                // A null retryCount counts as no earlier failures.
                int retries = f.getRetryCount() == null ? 0 : f.getRetryCount();
                f.setStatus(Fulfillment.FulfillmentStatus.FAILED);
                f.setRetryCount(retries + 1);
                f.setErrorMessage(error.getMessage());
                // The wait doubles with each failure and stops growing at the cap. The first
                // failure (retries 0) waits 1 minute, the second 2, the third 4, and from retries
                // 10 on it is always 1024 minutes.
                f.setNextRetryAt(Instant.now().plus(Duration.ofMinutes(1L << Math.min(retries, 10))));
                return fulfillmentRepository.save(f);
            })
            .then()
            .onErrorResume(e -> Mono.empty());
    }
}
