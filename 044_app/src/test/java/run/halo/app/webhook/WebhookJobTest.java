/*
 * Checks outgoing webhooks end to end. A `Webhook` row and a `WebhookEvent` row subscribing it to
 * an event type are saved directly, and then creating a product and an order through the console
 * makes the app deliver `ORDER_CREATED`. One test runs a loopback `HttpServer` as the receiver and
 * verifies the event header, the HMAC-SHA256 signature over the body and a single DELIVERED log
 * entry. Another points the webhook at local port 9, where delivery fails, and drives
 * `WebhookRetryScheduler` to watch the attempt number rise. The last runs
 * `WebhookEventTypeCleanup` and expects only the `ORDER_PAID` subscription to remain.
 */
package run.halo.app.webhook;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import run.halo.app.ecommerce.ShopIntegrationTest;
import run.halo.app.webhook.entity.Webhook;
import run.halo.app.webhook.entity.WebhookEvent;
import run.halo.app.webhook.repository.WebhookDeliveryLogRepository;
import run.halo.app.webhook.repository.WebhookEventRepository;
import run.halo.app.webhook.repository.WebhookRepository;

class WebhookJobTest extends ShopIntegrationTest {

    /**
     * Holds what the receiver saw: the `X-Halo-Event` header, the `X-Halo-Signature-256` header
     * and the raw body as UTF-8.
     */
    record Received(String event, String signature, String body) {
    }

    @Autowired
    WebhookRepository webhookRepository;

    @Autowired
    WebhookEventRepository webhookEventRepository;

    @Autowired
    WebhookDeliveryLogRepository deliveryLogRepository;

    @Autowired
    WebhookEventTypeCleanup cleanup;

    @Autowired
    WebhookRetryScheduler retryScheduler;

    /**
     * Computes HMAC-SHA256 over the UTF-8 body, keyed by the UTF-8 secret, and returns it as
     * lowercase hex. The test expects the signature header to be `sha256=` followed by this value.
     */
    static String hmac(String secret, String body) throws Exception {
        var mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void orderEventReachesReceiverSigned() throws Exception {
        // The server's handler thread adds entries while the test thread polls the list, so it is
        // a `CopyOnWriteArrayList`.
        var received = new CopyOnWriteArrayList<Received>();
        // Port 0 binds any free loopback port, which is read back when building the webhook URL. A
        // backlog of 0 leaves the queue length to the system default.
        var receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/hook", exchange -> {
            received.add(new Received(exchange.getRequestHeaders().getFirst("X-Halo-Event"),
                exchange.getRequestHeaders().getFirst("X-Halo-Signature-256"),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Status 204 with length -1 sends no body, and `close` ends the exchange.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try {
            // The secret `s3cret` stored here is the key the signature is checked against below.
            var webhook = webhookRepository.save(Webhook.builder().name("local")
                .url("http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook")
                .secret("s3cret").enabled(true).build()).block();
            webhookEventRepository.save(WebhookEvent.builder().webhookId(webhook.getId())
                .eventType("ORDER_CREATED").build()).block();

            var product = admin.post().uri(CONSOLE + "/products")
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue("""
                    {"handle":"tea","title":"Tea","productType":"PHYSICAL","status":"PUBLISHED",
                     "productVariants":[{"price":3,"skuCode":"TEA","stock":9,"status":"PUBLISHED"}]}
                    """)
                .exchange().expectBody(Map.class).returnResult().getResponseBody();
            // The product response lists the single created variant, and its id feeds the order.
            var variantId = ((List<Map<String, Object>>) product.get("productVariants")).getFirst()
                .get("id");
            // Creating the order raises `ORDER_CREATED`. Delivery happens off the request, so the
            // test waits for the receiver.
            admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
                .bodyValue(Map.of("username", "user", "items", List.of(Map.of(
                    "productVariantId", variantId, "quantity", 1, "customPrice", 3))))
                .exchange().expectStatus().is2xxSuccessful();

            await().atMost(Duration.ofSeconds(10)).until(() -> !received.isEmpty());
            var delivery = received.getFirst();
            assertThat(delivery.event()).isEqualTo("ORDER_CREATED");
            // The expected signature is recomputed from the body exactly as received.
            assertThat(delivery.signature()).isEqualTo("sha256=" + hmac("s3cret", delivery.body()));
            // The log entry may appear after the receiver already got the request, so this polls
            // again and requires exactly one entry, marked DELIVERED.
            await().atMost(Duration.ofSeconds(10)).untilAsserted(() ->
                assertThat(deliveryLogRepository.findAll().collectList().block())
                    .singleElement().satisfies(log -> assertThat(log.getStatus())
                        .isEqualTo("DELIVERED")));
        } finally {
            // Stopping with no delay inside `finally` frees the port even when an assertion fails.
            receiver.stop(0);
        }
    }

    @Test
    void failedDeliveryIsScheduledForRetryAndRetried() {
        // Spring subscribes the Publisher it got once on every run.
        var run = retryScheduler.retryDueDeliveries();
        // Delivery to loopback port 9 fails, which is what this test relies on.
        var webhook = webhookRepository.save(Webhook.builder().name("down")
            .url("http://127.0.0.1:9/hook").secret("s").enabled(true).build()).block();
        webhookEventRepository.save(WebhookEvent.builder().webhookId(webhook.getId())
            .eventType("ORDER_CREATED").build()).block();
        var product = admin.post().uri(CONSOLE + "/products").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""
                {"handle":"jam","title":"Jam","productType":"PHYSICAL","status":"PUBLISHED",
                 "productVariants":[{"price":3,"skuCode":"JAM","stock":9,"status":"PUBLISHED"}]}
                """)
            .exchange().expectBody(Map.class).returnResult().getResponseBody();
        var variantId = ((List<Map<String, Object>>) product.get("productVariants")).getFirst()
            .get("id");
        admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("username", "user", "items", List.of(Map.of(
                "productVariantId", variantId, "quantity", 1, "customPrice", 3))))
            .exchange().expectStatus().is2xxSuccessful();
        // After the failed delivery, the single log entry is expected to show RETRYING, attempt
        // number 2 and a next retry time. The wait allows up to 15 seconds.
        await().atMost(Duration.ofSeconds(15)).untilAsserted(() ->
            assertThat(deliveryLogRepository.findAll().collectList().block())
                .singleElement().satisfies(log -> {
                    assertThat(log.getStatus()).isEqualTo("RETRYING");
                    assertThat(log.getAttemptNumber()).isEqualTo(2);
                    assertThat(log.getNextRetryAt()).isNotNull();
                }));

        // Due after the run was made.
        var due = deliveryLogRepository.findAll().blockFirst();
        // Setting `nextRetryAt` to now makes the entry due. One scheduler pass then retries it,
        // and the attempt number goes from 2 to 3.
        due.setNextRetryAt(Instant.now());
        deliveryLogRepository.save(due).block();
        run.block();
        assertThat(deliveryLogRepository.findById(due.getId()).block().getAttemptNumber())
            .isEqualTo(3);
    }

    @Test
    void subscriptionsOfRemovedEventTypesAreCleanedUp() {
        var webhook = webhookRepository.save(Webhook.builder().name("old")
            .url("http://127.0.0.1:9/hook").secret("s").enabled(true).build()).block();
        // The webhook is subscribed to `ORDER_REFUNDED` and `ORDER_PAID`. After the cleanup
        // `containsExactly` requires that only the `ORDER_PAID` row is left.
        webhookEventRepository.save(WebhookEvent.builder().webhookId(webhook.getId())
            .eventType("ORDER_REFUNDED").build()).block();
        webhookEventRepository.save(WebhookEvent.builder().webhookId(webhook.getId())
            .eventType("ORDER_PAID").build()).block();
        cleanup.cleanUpRemovedEventTypes().block();
        assertThat(webhookEventRepository.findAll().map(WebhookEvent::getEventType)
            .collectList().block()).containsExactly("ORDER_PAID");
    }
}
