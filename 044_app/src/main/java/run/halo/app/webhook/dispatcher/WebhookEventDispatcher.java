/*
 * Turns committed order, payment, fulfillment and subscription events into signed HTTP POSTs to
 * each enabled webhook that has a subscription row for the event type, and records every attempt
 * in a delivery log. Each listener picks a chain key and a payload builder and calls dispatch.
 * dispatch appends the work to a per-order chain in orderTails, so events for one order run one
 * after another, and the listener returns at once. The work finds the subscribed webhooks, builds
 * a payload for each and calls deliver, which limits concurrent sends per webhook with a semaphore
 * from webhookLimits before doDeliver posts the request. doDeliver saves the log as PENDING,
 * sends, then marks it DELIVERED, RETRYING with a nextRetryAt, or FAILED; no resend happens here,
 * and retryDelivery re-sends an existing log with its stored body.
 */
package run.halo.app.webhook.dispatcher;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.event.FulfillmentCompletedEvent;
import run.halo.app.ecommerce.event.FulfillmentRequestedEvent;
import run.halo.app.ecommerce.event.FulfillmentShippedEvent;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderCreatedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.event.PaymentCancelledEvent;
import run.halo.app.ecommerce.event.PaymentFailedEvent;
import run.halo.app.ecommerce.event.SubscriptionEvent;
import run.halo.app.ecommerce.repository.FulfillmentRepository;
import run.halo.app.infra.utils.JsonUtils;
import run.halo.app.webhook.entity.DeliveryStatus;
import run.halo.app.webhook.entity.Webhook;
import run.halo.app.webhook.entity.WebhookDeliveryLog;
import run.halo.app.webhook.entity.WebhookEvent;
import run.halo.app.webhook.repository.WebhookDeliveryLogRepository;
import run.halo.app.webhook.repository.WebhookEventRepository;
import run.halo.app.webhook.repository.WebhookRepository;

/**
 * Dispatches domain events to configured webhook endpoints.
 * Listens to {@link TransactionalEventListener} in AFTER_COMMIT phase,
 * then asynchronously delivers payloads with HMAC-SHA256 signatures,
 * backoff retries, and delivery logging.
 *
 * <p><strong>IMPORTANT:</strong> This implementation uses Reactor ({@code Mono},
 * {@code Flux}, {@code WebClient}) for async I/O. Webhook delivery
 * never blocks the application thread.</p>
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class WebhookEventDispatcher {

    /**
     * Event type for verification deliveries. doDeliver compares the log's event type with it to
     * allow a single attempt, so a test log passed to retryDelivery is also never rescheduled.
     */
    private static final String TEST_EVENT_TYPE = "WEBHOOK_TEST";

    /**
     * Highest attempt number. A failed attempt schedules another only while its number is below
     * this, so attempts 1 to 5 can be rescheduled and a failure on attempt 6 is final.
     */
    private static final int MAX_RETRIES = 6;
    /**
     * Applies to the whole exchange, including reading the response body. On expiry the attempt is
     * recorded with status 0 and the timeout message.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * Delay before the next attempt, indexed by the failed attempt number minus one: attempt 1
     * fails and waits 60 s, attempt 5 fails and waits 28800 s. The five entries match the five
     * attempts that MAX_RETRIES lets reschedule.
     */
    private static final long[] BACKOFF_SECONDS = {60, 300, 1800, 7200, 28800};
    /**
     * Longest response body kept in the log; truncate cuts anything longer and appends its marker.
     */
    private static final int MAX_RESPONSE_BODY_LOG_LENGTH = 8192;
    /**
     * Longest response body or error text copied into the log's error message on a permanent
     * failure.
     */
    private static final int MAX_ERROR_MESSAGE_LENGTH = 500;
    /**
     * Permits of each per-webhook semaphore. At most this many deliver calls to one webhook run
     * their HTTP phase at once, and further calls wait on a bounded-elastic thread.
     */
    private static final int MAX_IN_FLIGHT_PER_WEBHOOK = 5;

    private final WebhookRepository webhookRepository;
    private final WebhookEventRepository webhookEventRepository;
    private final WebhookDeliveryLogRepository deliveryLogRepository;
    private final FulfillmentRepository fulfillmentRepository;
    private final WebhookPayloadBuilder payloadBuilder;

    /**
     * Static, so every instance shares it. Responses are buffered up to 10 MB, and a larger body
     * makes decoding fail, which doDeliver records like a network error with status 0.
     */
    private static final WebClient webClient = WebClient.builder()
        .exchangeStrategies(ExchangeStrategies.builder()
            .codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(10 * 1024 * 1024))
            .build())
        .build();

    /**
     * Per-order delivery chain. Ensures webhooks for the same order
     * are delivered in the order events occurred.
     */
    private final ConcurrentHashMap<Long, Mono<Void>> orderTails = new ConcurrentHashMap<>();

    /**
     * Per-webhook semaphore to limit concurrent in-flight deliveries.
     */
    private final ConcurrentHashMap<Long, Semaphore> webhookLimits = new ConcurrentHashMap<>();

    // --- Event listeners ---------------------------------------------------

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderCreated(OrderCreatedEvent event) {
        // Order events use the order id both as the chain key and as the entity the payload is
        // built from.
        return dispatch("ORDER_CREATED", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderPaid(OrderPaidEvent event) {
        return dispatch("ORDER_PAID", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onOrderCancelled(OrderCancelledEvent event) {
        return dispatch("ORDER_CANCELLED", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    /**
     * Payment events are keyed by their order, so they queue behind earlier events for the same
     * order.
     */
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onPaymentFailed(PaymentFailedEvent event) {
        return dispatch("PAYMENT_FAILED", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onPaymentCancelled(PaymentCancelledEvent event) {
        return dispatch("PAYMENT_CANCELLED", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onFulfillmentRequested(FulfillmentRequestedEvent event) {
        return dispatch("FULFILLMENT_REQUESTED", event.getOrderId(), event.getOrderId(),
            payloadBuilder::buildOrderPayload);
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onFulfillmentShipped(FulfillmentShippedEvent event) {
        // The fulfillment is loaded only to find its order, so shipping events join that order's
        // chain while the payload is built from the fulfillment id. If no fulfillment is found,
        // the Mono is empty and nothing is dispatched.
        return fulfillmentRepository.findById(event.getFulfillmentId())
            .map(Fulfillment::getOrderId)
            .flatMap(orderId -> dispatch("FULFILLMENT_SHIPPED", orderId, event.getFulfillmentId(),
                payloadBuilder::buildFulfillmentPayload));
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onFulfillmentCompleted(FulfillmentCompletedEvent event) {
        // Same lookup as for shipping; the event is dropped without a log entry when the
        // fulfillment is missing.
        return fulfillmentRepository.findById(event.getFulfillmentId())
            .map(Fulfillment::getOrderId)
            .flatMap(orderId -> dispatch("FULFILLMENT_COMPLETED", orderId, event.getFulfillmentId(),
                payloadBuilder::buildFulfillmentPayload));
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    Mono<Void> onSubscriptionEvent(SubscriptionEvent event) {
        // Subscriptions without an order fall back to their own id as chain key. ConcurrentHashMap
        // rejects null keys, so dispatch needs at least one of the two ids to be set.
        var orderId = event.getOrderId() != null ? event.getOrderId() : event.getSubscriptionId();
        // The event type is built from the enum constant's name, so each subscription event kind
        // matches its own subscription rows. The payload is built from the subscription id.
        return dispatch("SUBSCRIPTION_" + event.getType().name(),
            orderId,
            event.getSubscriptionId(),
            payloadBuilder::buildSubscriptionPayload);
    }

    // --- Public API --------------------------------------------------------

    /**
     * Sends a test event to a specific webhook for verification.
     */
    public Mono<WebhookDeliveryLog> sendTestEvent(Webhook webhook) {
        // The test payload is built for this webhook, then a log is saved before any network call
        // so the caller gets a record right away.
        return payloadBuilder.buildTestPayload(TEST_EVENT_TYPE, webhook.getId())
            .flatMap(payload -> {
                // A fresh id, sent as the delivery id header and stored in the log.
                var deliveryId = UUID.randomUUID().toString();
                var initialLog = WebhookDeliveryLog.builder()
                    .webhookId(webhook.getId())
                    .eventType(TEST_EVENT_TYPE)
                    .requestUrl(webhook.getUrl())
                    .requestHeaders("")
                    .requestBody(payload)
                    .responseStatus(0)
                    .responseBody("")
                    .durationMs(0)
                    .success(false)
                    .attemptNumber(1)
                    .deliveryId(deliveryId)
                    .status(DeliveryStatus.PENDING.name())
                    .createdAt(Instant.now())
                    .build();
                // The returned Mono emits the saved PENDING log without waiting. The delivery
                // later updates the log, and its errors are only logged.
                return deliveryLogRepository.save(initialLog)
                        .doOnNext(savedLog -> {
                            // Subscribing here detaches the send from the caller, so cancelling
                            // the returned Mono does not cancel the delivery.
                            deliver(webhook, TEST_EVENT_TYPE, payload, savedLog)
                                    .subscribe(null, e ->
                                            log.error("Test delivery failed for webhook [{}]",
                                                    webhook.getId(), e));
                        });
            });
    }

    // --- Core dispatch -----------------------------------------------------

    /**
     * Generic dispatch: builds payload per (event, webhook) and delivers
     * asynchronously, serializing webhooks for the same order.
     */
    private Mono<Void> dispatch(String eventType, Long orderId, Long entityId,
                                PayloadSupplier payloadSupplier) {

        log.debug("Dispatching webhook event [{}] for entityId [{}]", eventType, entityId);

        // Deferred so that doDispatch and its repository queries run only when the chain reaches
        // this link, not when dispatch is called.
        var work = Mono.defer(() -> doDispatch(eventType, orderId, entityId, payloadSupplier))
            .onErrorResume(e -> {
                log.warn("Webhook dispatch error for event [{}]", eventType, e);
                // Completing empty instead of with an error keeps the chain going; a failed link
                // would make every later then() in the same order's chain skip its work.
                return Mono.empty();
            });

        // Appends the work after the order's current tail, or starts a new chain. cache() makes
        // each link run once even though it is subscribed below and again by the next link's
        // then(). Example: events A then B for order 7 give tails A and A.then(B), and B starts
        // only after A completes.
        var tail = orderTails.compute(orderId, (key, prev) ->
            (prev == null ? work : prev.then(work)).cache());

        // Subscribing starts the chain. remove(key, value) deletes the entry only while it still
        // holds this tail, so a longer chain appended meanwhile stays in the map.
        tail.doFinally(sig -> orderTails.remove(orderId, tail))
            .subscribe(null, e -> log.error("Webhook order delivery chain [{}] failed", orderId, e));

        // The listener completes at once; the outcome of the delivery is not reported to the event
        // publisher.
        return Mono.empty();
    }

    /**
     * Fans one event out to its subscribed webhooks. flatMap handles the webhooks concurrently,
     * and the Mono completes when every one of them has finished or been skipped.
     */
    private Mono<Void> doDispatch(String eventType, Long orderId, Long entityId,
                                  PayloadSupplier payloadSupplier) {
        // When no subscription rows exist, the filter empties the Mono and no webhook lookup
        // happens.
        return webhookEventRepository.findAllByEventType(eventType)
            .collectList()
            .doOnNext(events ->
                log.debug("Found {} webhook event subscription(s) for [{}]",
                    events.size(), eventType)
            )
            .filter(events -> !events.isEmpty())
            .flatMapMany(events -> {
                // Ids are deduplicated, so a webhook with several rows for the event gets one
                // delivery. The filter after the lookup keeps only webhooks whose enabled flag is
                // TRUE, so a null flag counts as disabled.
                var webhookIds = events.stream().map(WebhookEvent::getWebhookId).distinct().toList();
                log.debug("Webhook IDs matched for [{}]: {}", eventType, webhookIds);
                return webhookRepository.findAllById(webhookIds);
            })
            .filter(w -> Boolean.TRUE.equals(w.getEnabled()))
            .doOnNext(w -> log.debug("Delivering [{}] to webhook [{}] ({})",
                eventType, w.getId(), w.getName()))
            .flatMap(webhook ->
                payloadSupplier.build(eventType, webhook.getId(), entityId)
                    .doOnNext(payload ->
                        log.debug("Payload built for [{}] webhook [{}]: {} bytes",
                            eventType, webhook.getId(), payload.length())
                    )
                    .flatMap(payload -> deliverNew(webhook, eventType, payload))
                    .onErrorResume(e -> {
                        // A payload or delivery error for one webhook is logged and skipped, so
                        // the other webhooks of the same event still receive theirs.
                        log.warn("Skipping webhook [{}] for event [{}]: {}",
                            webhook.getId(), eventType, e.getMessage());
                        return Mono.empty();
                    })
            )
            .then()
            .doOnSuccess(v -> log.debug("Dispatch completed for event [{}]", eventType));
    }

    // --- Public retry API --------------------------------------------------

    /**
     * Retries an existing delivery log entry. Loads the webhook from DB
     * and re-delivers with the original payload.
     *
     * <p>Reactor-based — caller must subscribe or wrap.</p>
     */
    public Mono<Void> retryDelivery(WebhookDeliveryLog deliveryLog) {
        // A missing webhook ends the returned Mono with IllegalStateException and leaves the log
        // untouched.
        return webhookRepository.findById(deliveryLog.getWebhookId())
            .switchIfEmpty(Mono.error(
                new IllegalStateException("Webhook not found: " + deliveryLog.getWebhookId())))
            .flatMap(webhook -> {
                // A disabled webhook closes the log as FAILED without a network call; the attempt
                // number and next retry time stay as they were.
                if (!Boolean.TRUE.equals(webhook.getEnabled())) {
                    deliveryLog.setStatus(DeliveryStatus.FAILED.name());
                    deliveryLog.setSuccess(false);
                    deliveryLog.setErrorMessage("Webhook is disabled, delivery cancelled");
                    return deliveryLogRepository.save(deliveryLog).then();
                }
                // Re-sends the stored body with the same log, so deliveryId is unchanged and the
                // attempt number is the one the previous failure advanced.
                return deliver(webhook, deliveryLog.getEventType(),
                    deliveryLog.getRequestBody(), deliveryLog);
            });
    }

    // --- New delivery helper -----------------------------------------------

    /**
     * Creates a new delivery log entry and delivers it.
     */
    private Mono<Void> deliverNew(Webhook webhook, String eventType, String payload) {
        // Each new delivery gets a fresh id, with the attempt number starting at 1 and the status
        // at PENDING.
        var deliveryId = UUID.randomUUID().toString();
        var initialLog = WebhookDeliveryLog.builder()
            .webhookId(webhook.getId())
            .eventType(eventType)
            .requestUrl(webhook.getUrl())
            .requestHeaders("")
            .requestBody(payload)
            .responseStatus(0)
            .responseBody("")
            .durationMs(0)
            .success(false)
            .attemptNumber(1)
            .deliveryId(deliveryId)
            .status(DeliveryStatus.PENDING.name())
            .createdAt(Instant.now())
            .build();

        // The log is not saved here; doDeliver saves it first.
        return deliver(webhook, eventType, payload, initialLog);
    }

    // --- Core delivery -----------------------------------------------------

    /**
     * Delivers a payload to a webhook endpoint with concurrency limiting.
     * Acquires a per-webhook semaphore permit (async) before HTTP delivery.
     */
    private Mono<Void> deliver(Webhook webhook, String eventType,
                               String payload, WebhookDeliveryLog deliveryLog) {

        // Semaphores are created on first use, one per webhook id, and kept for later deliveries
        // to that webhook.
        var limit = webhookLimits.computeIfAbsent(webhook.getId(),
                id -> new Semaphore(MAX_IN_FLIGHT_PER_WEBHOOK));

        // Records whether this subscription took a permit, so an error or cancel before the permit
        // is taken releases nothing.
        var acquired = new AtomicBoolean(false);
        return Mono.fromCallable(() -> {
            // acquire blocks, which is why the callable runs on boundedElastic rather than on the
            // calling thread.
            limit.acquire();
            acquired.set(true);
            return true;
        }).subscribeOn(Schedulers.boundedElastic())
          .then(Mono.defer(() -> doDeliver(webhook, eventType, payload, deliveryLog)))
          .doFinally(sig -> {
              // doFinally runs on completion, error and cancel, so a permit that was taken returns
              // in each case.
              if (acquired.get()) {
                  limit.release();
              }
          });
    }

    /**
     * Performs the actual HTTP POST to the webhook endpoint.
     * Returns a Mono — does NOT block.
     */
    private Mono<Void> doDeliver(Webhook webhook, String eventType,
                                  String payload, WebhookDeliveryLog deliveryLog) {

        // Wall-clock start for durationMs, which covers the log save, signing and the HTTP
        // exchange.
        var start = System.currentTimeMillis();
        // Unix seconds sent as the timestamp header; the signature covers only the payload, not
        // this value.
        var timestamp = Instant.now().getEpochSecond();
        // Read before the result updates the log, so the header, the backoff index and the log
        // messages all use the current attempt.
        var attempt = deliveryLog.getAttemptNumber();
        var deliveryId = deliveryLog.getDeliveryId();

        // Reset to PENDING because a log passed in by retryDelivery may still carry RETRYING or
        // FAILED.
        deliveryLog.setStatus(DeliveryStatus.PENDING.name());

        // Persist the PENDING state before hitting the network
        return deliveryLogRepository.save(deliveryLog)
            .flatMap(currentLog ->
                // Compute HMAC asynchronously off the event loop
                Mono.fromCallable(() -> computeHmac(payload, webhook.getSecret()))
                    .subscribeOn(Schedulers.boundedElastic())
                    .onErrorResume(e -> {
                        // A signing failure, such as a null secret, is saved as FAILED with no
                        // retry. The step then completes empty, so the flatMap below never sends
                        // the request.
                        log.error("HMAC computation failed for webhook [{}]", webhook.getId(), e);
                        var durationMs = (int) (System.currentTimeMillis() - start);
                        currentLog.setResponseStatus(0);
                        currentLog.setResponseBody("");
                        currentLog.setDurationMs(durationMs);
                        currentLog.setSuccess(false);
                        currentLog.setStatus(DeliveryStatus.FAILED.name());
                        currentLog.setErrorMessage("HMAC signing failed: " + e.getMessage());
                        return deliveryLogRepository.save(currentLog).then(Mono.<String>empty());
                    })
                    .flatMap(signature -> {
                        var timestampStr = String.valueOf(timestamp);
                        var attemptStr = String.valueOf(attempt);

                        // Store request headers (signature masked)
                        var requestHeaders = new LinkedHashMap<String, String>();
                        // Logged copy of the headers sent below, with the signature masked; the
                        // two lists are kept in step by hand.
                        requestHeaders.put("Content-Type", "application/json");
                        requestHeaders.put("X-Halo-Event", eventType);
                        requestHeaders.put("X-Halo-Signature-256", "sha256=***");
                        requestHeaders.put("X-Halo-Delivery-Timestamp", timestampStr);
                        requestHeaders.put("X-Halo-Webhook-Id", deliveryId);
                        requestHeaders.put("X-Halo-Delivery-Attempt", attemptStr);
                        requestHeaders.put("User-Agent", "Halo-Webhook/1.0");
                        // The headers are set on the log here but saved only together with the
                        // final result.
                        currentLog.setRequestHeaders(JsonUtils.objectToJson(requestHeaders));

                        // The signature header carries the lowercase hex HMAC of the payload under
                        // the webhook secret.
                        return webClient.post()
                            .uri(webhook.getUrl())
                            .header("Content-Type", "application/json")
                            .header("X-Halo-Event", eventType)
                            .header("X-Halo-Signature-256", "sha256=" + signature)
                            .header("X-Halo-Delivery-Timestamp", timestampStr)
                            .header("X-Halo-Webhook-Id", deliveryId)
                            .header("X-Halo-Delivery-Attempt", attemptStr)
                            .header("User-Agent", "Halo-Webhook/1.0")
                            .bodyValue(payload)
                            .exchangeToMono(response -> {
                                // Multi-valued response headers are joined with a comma and a
                                // space before being stored as JSON.
                                int statusCode = response.statusCode().value();
                                var httpHeaders = response.headers().asHttpHeaders();
                                var responseHeaders = new LinkedHashMap<String, String>();
                                httpHeaders.forEach((key, values) ->
                                    responseHeaders.put(key, String.join(", ", values)));
                                var responseHeadersStr = JsonUtils.objectToJson(responseHeaders);
                                // An empty body becomes "", so a real response never yields a null
                                // body.
                                return response.bodyToMono(String.class)
                                    .defaultIfEmpty("")
                                    .map(body -> new DispatchResult(statusCode, body,
                                        responseHeadersStr));
                            })
                            .timeout(TIMEOUT)
                            .onErrorResume(e -> {
                                // Timeouts, connection errors and body decoding errors all become
                                // status 0, with the exception message as body. Status 0 is
                                // neither success nor 4xx, so it is retried.
                                log.warn("Network error for webhook [{}] attempt {}: {}",
                                    webhook.getId(), attempt, e.getMessage());
                                return Mono.just(
                                    new DispatchResult(0, e.getMessage(), ""));
                            })
                            .flatMap(result -> {
                                var durationMs = (int) (System.currentTimeMillis() - start);
                                boolean success = result.isSuccess();
                                // Checked on the log's own event type rather than a parameter, so
                                // test logs re-sent through retryDelivery stay single-attempt.
                                boolean singleAttempt = TEST_EVENT_TYPE.equals(
                                        currentLog.getEventType());
                                // A retry needs a non-2xx result that is not 4xx, a non-test event
                                // and an attempt below MAX_RETRIES. A 503 on attempt 1 retries,
                                // while a 404, or any failure on attempt 6, does not. A 3xx counts
                                // as a failure and is retried.
                                boolean shouldRetry = !success
                                    && !singleAttempt
                                    && !result.is4xx()
                                    && attempt < MAX_RETRIES;

                                // Update delivery log
                                currentLog.setResponseStatus(result.statusCode());
                                // The stored body is either the response text or the error
                                // message; a null passes through truncate unchanged.
                                currentLog.setResponseBody(
                                    truncate(result.body(), MAX_RESPONSE_BODY_LOG_LENGTH));
                                currentLog.setResponseHeaders(result.responseHeaders());
                                currentLog.setDurationMs(durationMs);
                                currentLog.setSuccess(success);

                                if (success) {
                                    currentLog.setStatus(DeliveryStatus.DELIVERED.name());
                                    currentLog.setErrorMessage(null);
                                } else if (shouldRetry) {
                                    // Example: attempt 2 fails with 500, so the log becomes
                                    // RETRYING with attempt 3 and nextRetryAt set to now plus
                                    // BACKOFF_SECONDS[1], 300 seconds.
                                    currentLog.setStatus(DeliveryStatus.RETRYING.name());
                                    currentLog.setErrorMessage(null);
                                    currentLog.setAttemptNumber(attempt + 1);
                                    var nextRetryAt = Instant.now()
                                        .plusSeconds(BACKOFF_SECONDS[attempt - 1]);
                                    currentLog.setNextRetryAt(nextRetryAt);
                                    log.warn("Webhook [{}] attempt {} failed ({}), "
                                        + "scheduling retry at {}",
                                        webhook.getId(), attempt,
                                        result.statusCode(), nextRetryAt);
                                } else {
                                    currentLog.setStatus(DeliveryStatus.FAILED.name());
                                    // Test deliveries are never retried
                                    if (singleAttempt) {
                                        // A test log is left with no retry time.
                                        currentLog.setNextRetryAt(null);
                                    }
                                    // The error message is the response body or the exception
                                    // text, cut to MAX_ERROR_MESSAGE_LENGTH.
                                    currentLog.setErrorMessage(
                                        truncate(result.body(), MAX_ERROR_MESSAGE_LENGTH));
                                    log.warn("Webhook [{}] delivery permanently failed "
                                        + "after {} attempts ({}): {}",
                                        webhook.getId(), attempt,
                                        result.statusCode(), result.body());
                                }

                                // This save records the outcome, and the returned Mono completes
                                // only after it.
                                return deliveryLogRepository.save(currentLog).then();
                            });
                    })
            );
    }

    // --- Helpers -----------------------------------------------------------

    /**
     * Truncates a string to the given maximum length, appending ellipsis
     * marker if truncation occurred.
     */
    private static String truncate(String value, int maxLength) {
        // Null and strings within the limit come back as they are. A 10000-character body with a
        // limit of 8192 keeps its first 8192 characters plus the marker.
        if (value != null && value.length() > maxLength) {
            return value.substring(0, maxLength) + "... (truncated)";
        }
        return value;
    }

    /**
     * Returns the HMAC-SHA256 of the UTF-8 payload, keyed by the UTF-8 secret, as 64 lowercase hex
     * characters. Any failure, including a null secret, is rethrown as RuntimeException for
     * doDeliver to record.
     */
    private String computeHmac(String payload, String secret) {
        try {
            var mac = Mac.getInstance("HmacSHA256");
            var keySpec = new SecretKeySpec(
                secret.getBytes(StandardCharsets.UTF_8),
                "HmacSHA256"
            );
            mac.init(keySpec);
            var hash = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            var hex = new StringBuilder();
            for (byte b : hash) {
                // Formatter treats a Byte argument as unsigned for %x, so a byte of -1 gives "ff"
                // and every byte yields exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException("HMAC computation failed", e);
        }
    }

    // --- Internal types ----------------------------------------------------

    @FunctionalInterface
    interface PayloadSupplier {
        /**
         * Matches the payload builder methods the listeners pass in. The webhook id is one of the
         * arguments, so a separate payload is built for each webhook.
         */
        Mono<String> build(String eventType, Long webhookId, Long entityId);
    }

    /**
     * Status 0 stands for a network-level failure, with the exception message as body and no
     * headers.
     */
    record DispatchResult(int statusCode, String body, String responseHeaders) {
        /**
         * Only a 2xx status counts as delivered.
         */
        boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300;
        }

        /**
         * A 4xx result fails without a retry.
         */
        boolean is4xx() {
            return statusCode >= 400 && statusCode < 500;
        }
    }

}
