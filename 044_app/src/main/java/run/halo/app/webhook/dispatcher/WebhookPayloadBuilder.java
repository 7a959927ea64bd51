/*
 * Turns stored order, fulfillment and subscription records into JSON strings for outbound webhook
 * deliveries. Each lookup builder fetches its root record by id; if the record is absent it logs a
 * warning and completes empty. Otherwise it loads the related rows and passes everything to a
 * private envelope method. All four public builders wrap a data map in the same WebhookPayload
 * record, together with the event type, the current instant as a string and the webhook id, and
 * serialize it with one shared mapper. Serialization failures surface as a wrapped
 * RuntimeException: thrown inside the reactive chain for lookups, returned as Mono.error for the
 * test payload.
 */
package run.halo.app.webhook.dispatcher;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Fulfillment;
import run.halo.app.ecommerce.entity.FulfillmentLabel;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.repository.FulfillmentLabelRepository;
import run.halo.app.ecommerce.repository.FulfillmentRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;

import tools.jackson.databind.json.JsonMapper;

/**
 * Builds JSON payloads for eCommerce webhook deliveries.
 * <p>
 * Loads order, fulfillment and subscription data from repositories and constructs the payload
 * structure sent to outbound webhook endpoints.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class WebhookPayloadBuilder {

    private final OrderRepository orderRepository;
    private final OrderItemRepository orderItemRepository;
    private final FulfillmentRepository fulfillmentRepository;
    private final FulfillmentLabelRepository fulfillmentLabelRepository;
    private final SubscriptionRepository subscriptionRepository;

    /**
     * One static mapper is shared by every builder and every call, so all payloads serialize with
     * the same default settings.
     */
    private static final JsonMapper JSON_MAPPER = JsonMapper.shared();

    /**
     * Build a full order webhook payload including items and shipping address.
     *
     * @param eventType the event type
     * @param webhookId ID of the webhook endpoint
     * @param orderId   ID of the order
     * @return reactive stream with JSON string payload, or empty if order not found
     */
    public Mono<String> buildOrderPayload(String eventType, Long webhookId, Long orderId) {
        // Mono.fromRunnable runs the log call and then completes without a value, so a missing
        // order gives the caller an empty Mono rather than an error, and the flatMap below never
        // runs. An order with no items still produces a payload with an empty items list.
        return orderRepository.findById(orderId)
            .switchIfEmpty(Mono.fromRunnable(() ->
                log.warn("Order [{}] not found for webhook event [{}], skipping.",
                    orderId, eventType)))
            .flatMap(order -> orderItemRepository.findAllByOrderId(orderId)
                .collectList()
                .map(items -> buildOrderEnvelope(eventType, webhookId, order, items))
            );
    }

    /**
     * Build a fulfillment webhook payload including full order snapshot and delivery details.
     *
     * @param eventType     the event type
     * @param webhookId     ID of the webhook endpoint
     * @param fulfillmentId ID of the fulfillment
     * @return reactive stream with JSON string payload, or empty if fulfillment or its order is not found
     */
    public Mono<String> buildFulfillmentPayload(String eventType, Long webhookId,
                                                Long fulfillmentId) {
        // The lookups run in sequence: fulfillment, then its order, then that order's items, then
        // the fulfillment's labels. Only a missing fulfillment is logged. If the referenced order
        // is missing, the inner flatMap gets nothing and the whole chain completes empty without a
        // warning. Labels use the collection-based query with a single-element list, so
        // fulfillment 42 queries labels for [42].
        return fulfillmentRepository.findById(fulfillmentId)
            .switchIfEmpty(Mono.fromRunnable(() ->
                log.warn("Fulfillment [{}] not found, skipping.", fulfillmentId)))
            .flatMap(fulfillment -> orderRepository.findById(fulfillment.getOrderId())
                .flatMap(order -> orderItemRepository.findAllByOrderId(order.getId())
                    .collectList()
                    .flatMap(items -> fulfillmentLabelRepository
                        .findAllByFulfillmentIdIn(List.of(fulfillmentId))
                        .collectList()
                        .map(labels -> buildFulfillmentEnvelope(
                            eventType, webhookId, order, items, fulfillment, labels)))));
    }

    /**
     * Build a subscription webhook payload.
     *
     * @param eventType      the event type
     * @param webhookId      ID of the webhook endpoint
     * @param subscriptionId ID of the subscription
     * @return reactive stream with JSON string payload, or empty if subscription not found
     */
    public Mono<String> buildSubscriptionPayload(String eventType, Long webhookId,
                                                 Long subscriptionId) {
        // Plain map is enough here because a subscription payload needs no further repository
        // lookups.
        return subscriptionRepository.findById(subscriptionId)
            .switchIfEmpty(Mono.fromRunnable(() ->
                log.warn("Subscription [{}] not found for webhook event [{}], skipping.",
                    subscriptionId, eventType)))
            .map(subscription ->
                buildSubscriptionEnvelope(eventType, webhookId, subscription));
    }

    /**
     * Build a test payload with mock data for webhook testing.
     *
     * @param eventType the event type to simulate
     * @param webhookId ID of the webhook endpoint
     * @return reactive stream with test JSON payload
     */
    public Mono<String> buildTestPayload(String eventType, Long webhookId) {
        // The sample payload uses only constants, so testing an endpoint needs no stored order.
        // Instant.now() is called separately for timestamp, createdAt and updatedAt, so these
        // strings can differ by a few nanoseconds.
        try {
            // Map.ofEntries is used for the order map because it has eleven entries, one more than
            // Map.of's pair overloads accept. Like Map.of, it rejects null values, which is fine
            // here since every value is a literal.
            WebhookPayload payload = new WebhookPayload(
                eventType,
                Instant.now().toString(),
                webhookId,
                Map.of("order", Map.ofEntries(
                    Map.entry("id", 0L),
                    Map.entry("orderCode", "TEST-ORDER"),
                    Map.entry("status", "OPEN"),
                    Map.entry("paymentStatus", "PAID"),
                    Map.entry("fulfillmentStatus", "PENDING"),
                    Map.entry("totalAmount", new BigDecimal("0.00")),
                    Map.entry("paidAmount", new BigDecimal("0.00")),
                    Map.entry("createdAt", Instant.now().toString()),
                    Map.entry("updatedAt", Instant.now().toString()),
                    Map.entry("shippingAddress", Map.of(
                        "recipientName", "Test Customer",
                        "phone", "13800000000"
                    )),
                    Map.entry("items", List.of(Map.of(
                        "id", 0L,
                        "itemTitle", "Test Product",
                        "quantity", 1,
                        "unitPrice", new BigDecimal("0.00"),
                        "subtotal", new BigDecimal("0.00")
                    )))
                ))
            );
            // Serialization happens immediately when the method is called, not when the Mono is
            // subscribed.
            return Mono.just(JSON_MAPPER.writeValueAsString(payload));
        } catch (RuntimeException e) {
            // Catching RuntimeException covers failures thrown by writeValueAsString as well as
            // any raised while building the maps. The original exception is kept as the cause.
            return Mono.error(new RuntimeException("Failed to serialize test payload", e));
        }
    }

    /**
     * This runs inside map in buildSubscriptionPayload, so an exception thrown here reaches
     * subscribers as that Mono's error signal.
     */
    private String buildSubscriptionEnvelope(String eventType, Long webhookId,
                                             Subscription subscription) {
        try {
            WebhookPayload payload = new WebhookPayload(
                eventType,
                Instant.now().toString(),
                webhookId,
                Map.of("subscription", buildSubscriptionData(subscription))
            );
            return JSON_MAPPER.writeValueAsString(payload);
        } catch (RuntimeException e) {
            throw new RuntimeException("Failed to serialize webhook payload", e);
        }
    }

    private Map<String, Object> buildSubscriptionData(Subscription subscription) {
        // A HashMap is used because many of these getters may return null, which immutable Map.of
        // would reject with a NullPointerException.
        var data = new HashMap<String, Object>();
        data.put("id", subscription.getId());
        data.put("customerId", subscription.getCustomerId());
        data.put("productId", subscription.getProductId());
        data.put("planId", subscription.getPlanId());
        data.put("variantId", subscription.getVariantId());
        // The status enum is sent as its name() string; a null status stays null in the JSON
        // rather than failing.
        data.put("status", subscription.getStatus() != null
            ? subscription.getStatus().name() : null);
        data.put("quantity", subscription.getQuantity());
        data.put("cancelAtPeriodEnd", subscription.getCancelAtPeriodEnd());
        data.put("trialStartAt", subscription.getTrialStartAt());
        data.put("trialEndAt", subscription.getTrialEndAt());
        data.put("currentPeriodStartAt", subscription.getCurrentPeriodStartAt());
        data.put("currentPeriodEndAt", subscription.getCurrentPeriodEndAt());
        data.put("paidThroughAt", subscription.getPaidThroughAt());
        // Only the wrapped data is exposed, not the entitlements holder itself; a missing holder
        // becomes a JSON null.
        data.put("effectiveEntitlements", subscription.getEffectiveEntitlements() == null
            ? null
            : subscription.getEffectiveEntitlements().getData());
        return data;
    }

    /**
     * Like the subscription envelope, this runs inside map, so its exception becomes the error
     * signal of buildOrderPayload.
     */
    private String buildOrderEnvelope(String eventType, Long webhookId,
                                      Order order, List<OrderItem> items) {
        try {
            WebhookPayload payload = new WebhookPayload(
                eventType,
                Instant.now().toString(),
                webhookId,
                Map.of("order", buildOrderData(order, items))
            );
            return JSON_MAPPER.writeValueAsString(payload);
        } catch (RuntimeException e) {
            throw new RuntimeException("Failed to serialize webhook payload", e);
        }
    }

    private String buildFulfillmentEnvelope(String eventType, Long webhookId,
                                            Order order, List<OrderItem> items,
                                            Fulfillment fulfillment,
                                            List<FulfillmentLabel> labels) {
        try {
            // The outer and fulfillment maps are built with Map.of, which throws on null values.
            // That is why type and status fall back to an empty string instead of null. Unlike the
            // order fields, they are passed through without calling name().
            WebhookPayload payload = new WebhookPayload(
                eventType,
                Instant.now().toString(),
                webhookId,
                Map.of(
                    "order", buildOrderData(order, items),
                    "fulfillment", Map.of(
                        "id", fulfillment.getId(),
                        "type", fulfillment.getType() != null
                            ? fulfillment.getType() : "",
                        "status", fulfillment.getStatus() != null
                            ? fulfillment.getStatus() : "",
                        "labels", labels
                    )
                )
            );
            return JSON_MAPPER.writeValueAsString(payload);
        } catch (RuntimeException e) {
            throw new RuntimeException("Failed to serialize webhook payload", e);
        }
    }

    /**
     * Order and fulfillment payloads both use this method, so they carry the same order snapshot.
     * Each status enum is sent as its name, or null when unset. The amount, timestamp and address
     * getters are stored unchanged and serialized however the mapper renders their types.
     */
    private Map<String, Object> buildOrderData(Order order, List<OrderItem> items) {
        var data = new HashMap<String, Object>();
        data.put("id", order.getId());
        data.put("orderCode", order.getOrderCode());
        data.put("status", order.getStatus() != null ? order.getStatus().name() : null);
        data.put("paymentStatus", order.getPaymentStatus() != null
            ? order.getPaymentStatus().name() : null);
        data.put("fulfillmentStatus", order.getFulfillmentStatus() != null
            ? order.getFulfillmentStatus().name() : null);
        data.put("refundStatus", order.getRefundStatus() != null
            ? order.getRefundStatus().name() : null);
        data.put("subtotalAmount", order.getSubtotalAmount());
        data.put("discountAmount", order.getDiscountAmount());
        data.put("shippingAmount", order.getShippingAmount());
        data.put("totalAmount", order.getTotalAmount());
        data.put("paidAmount", order.getPaidAmount());
        data.put("customerNotes", order.getCustomerNotes());
        data.put("paidAt", order.getPaidAt());
        data.put("createdAt", order.getCreatedAt());
        data.put("updatedAt", order.getUpdatedAt());
        data.put("shippingAddress", order.getShippingAddress());
        // The OrderItem entities go in unchanged, so every property the mapper finds on them
        // appears in each item object.
        data.put("items", items);
        return data;
    }

    /**
     * The record's component names become the top-level JSON keys: eventType, timestamp, webhookId
     * and data. The event-specific content sits under data as "order", "fulfillment" or
     * "subscription".
     */
    record WebhookPayload(String eventType, String timestamp, Long webhookId,
                          Map<String, Object> data) {
    }
}
