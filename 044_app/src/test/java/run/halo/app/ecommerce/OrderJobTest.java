/*
 * Integration tests that drive the shop through its HTTP routes as the admin, a signed-in user and
 * a guest. They check results in the database, a local mail sink and a stub CDK endpoint. The
 * tests cover cart and checkout rules, coupons, stock on failed and cancelled admin orders, order
 * codes, guest access, manual fulfilment with its mail, and automatic delivery of virtual goods.
 * Most tests create their own product through createVariant, so each starts from a known stock of
 * 5 at a price of 12.00.
 */
package run.halo.app.ecommerce;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import local.stubs.smtp.SmtpSink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.config.EcommerceConfigFetcher;
import run.halo.app.ecommerce.model.ShopSetting;
import run.halo.app.ecommerce.service.CouponService;
import run.halo.app.ecommerce.service.OrderCodeGenerator;

class OrderJobTest extends ShopIntegrationTest {

    /**
     * Started once before any test of the class and closed after all of them; the mail test waits
     * for a message to arrive here.
     */
    static SmtpSink smtp;

    @Autowired
    EcommerceConfigFetcher configFetcher;

    @Autowired
    CouponService couponService;

    @Autowired
    OrderCodeGenerator orderCodeGenerator;

    @BeforeAll
    static void startSmtp() throws Exception {
        smtp = new SmtpSink(25251, null);
    }

    @AfterAll
    static void stopSmtp() throws Exception {
        smtp.close();
    }

    /**
     * Creates a published product of the given type with one variant priced 12.00, with stock 5
     * and inventory tracking on, using the handle as title and SKU. It returns that variant's id.
     */
    long createVariant(String handle, String type) {
        var body = admin.post().uri(CONSOLE + "/products")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""
                {"handle":"%s","title":"%s","productType":"%s","status":"PUBLISHED",
                 "productVariants":[{"price":12.00,"skuCode":"%s","stock":5,
                 "trackInventory":true,"status":"PUBLISHED"}]}
                """.formatted(handle, handle, type, handle))
            .exchange().expectStatus().isCreated()
            .expectBody(Map.class).returnResult().getResponseBody();
        var variants = (java.util.List<Map<String, Object>>) body.get("productVariants");
        return ((Number) variants.getFirst().get("id")).longValue();
    }

    /**
     * The shared client with basic auth for the regular account user.
     */
    WebTestClient user() {
        return client.mutate()
            .defaultHeaders(headers -> headers.setBasicAuth("user", "user")).build();
    }

    /**
     * Walks a cart through checkout: 2 units updated to 3 give 3 × 12.00 = 36.0, a 10% code brings
     * that to 36 × 0.9 = 32.4, and submitting is then refused with 400.
     */
    @Test
    void cartCheckoutStopsAtTheLicence() {
        long variantId = createVariant("mug", "PHYSICAL");
        var user = user();
        var item = user.post().uri("/shop/cart/items").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("productVariantId", variantId, "quantity", 2))
            .exchange().expectStatus().isOk()
            .expectBody(Map.class).returnResult().getResponseBody();
        // Quantity 0 fails request validation, and the error message names the field and its lower
        // bound.
        user.post().uri("/shop/cart/items").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("productVariantId", variantId, "quantity", 0))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("quantity: must be greater than or equal to 1");
        user.put().uri("/shop/cart/items/" + item.get("id")).contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("quantity", 3))
            .exchange().expectStatus().isOk().expectBody().jsonPath("$.quantity").isEqualTo(3);

        // Preparing checkout answers 302 with the checkout page in Location and a SESSION cookie.
        // Every later call sends that cookie, because the prepared checkout is found through the
        // session.
        var prepared = user.post().uri("/shop/checkout/prepare")
            .body(BodyInserters.fromFormData("source", "CART")
                .with("items[0].cartItemId", String.valueOf(item.get("id"))))
            .exchange().expectStatus().isFound()
            .returnResult(Void.class);
        var location = prepared.getResponseHeaders().getLocation().getPath();
        var session = prepared.getResponseCookies().getFirst("SESSION").getValue();
        user.get().uri(location + "/context").cookie("SESSION", session).exchange()
            .expectStatus().isOk()
            .expectBody().jsonPath("$.calculateResult.payableAmount").isEqualTo(36.0);

        // The discount row is inserted straight into the database rather than through an admin
        // route.
        databaseClient.sql("INSERT INTO discounts (name, code, amount_type, amount_value)"
                + " VALUES ('Ten off', 'TEN', 'PERCENTAGE', 10)")
            .then().block();
        user.post().uri(location + "/discount").cookie("SESSION", session)
            .contentType(MediaType.APPLICATION_JSON).bodyValue(Map.of("code", "NOPE"))
            .exchange().expectStatus().isBadRequest();
        // Entered in lower case as ten, the code still matches TEN.
        user.post().uri(location + "/discount").cookie("SESSION", session)
            .contentType(MediaType.APPLICATION_JSON).bodyValue(Map.of("code", "ten"))
            .exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.calculateResult.payableAmount").isEqualTo(32.4);

        // Submitting stops with 400; the test checks only that the message contains the given
        // text.
        user.post().uri(location + "/submit").cookie("SESSION", session)
            .body(BodyInserters.fromFormData("userAddress.firstName", "Ann"))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").value(message ->
                assertThat((String) message).contains("授权未激活"));
    }

    /**
     * Two lines for the same variant, or the same cart line listed twice, must be counted together
     * instead of each passing the stock check alone (3 + 3 = 6 exceeds the stock of 5).
     */
    @Test
    void checkoutRefusesARepeatedLine() {
        var id = String.valueOf(createVariant("pen", "PHYSICAL"));
        // Two lines of 3 each fit the stock of 5 alone, but not together.
        user().post().uri("/shop/checkout/prepare")
            .body(BodyInserters.fromFormData("source", "BUY_NOW")
                .with("items[0].productVariantId", id).with("items[0].quantity", "3")
                .with("items[1].productVariantId", id).with("items[1].quantity", "3"))
            .exchange().expectStatus().isBadRequest();
        var item = user().post().uri("/shop/cart/items").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("productVariantId", Long.valueOf(id), "quantity", 1))
            .exchange().expectBody(Map.class).returnResult().getResponseBody().get("id");
        user().post().uri("/shop/checkout/prepare")
            .body(BodyInserters.fromFormData("source", "CART")
                .with("items[0].cartItemId", String.valueOf(item))
                .with("items[1].cartItemId", String.valueOf(item)))
            .exchange().expectStatus().isBadRequest();

        // A coupon named twice takes its discount off once.
        databaseClient.sql("INSERT INTO coupons (name, amount_type, amount_value)"
            + " VALUES ('Five off', 'FIXED', 5)").then().block();
        // Relies on the coupon and the customer coupon rows getting id 1 and on customer 1
        // existing; ids 1 and 1 then collapse to one applied coupon.
        databaseClient.sql("INSERT INTO customer_coupons (customer_id, coupon_id, status)"
            + " VALUES (1, 1, 'AVAILABLE')").then().block();
        assertThat(couponService.resolveCoupons(List.of(1L, 1L), BigDecimal.valueOf(20),
            List.of(), false).block().appliedCoupons()).hasSize(1);
    }

    /**
     * The plate line asks for 6 of a stock of 5, so the whole order is refused. The bowl's stock
     * still reading 5 shows that its own line was not deducted either.
     */
    @Test
    void adminOrderKeepsTheStockWhenItFailsAndCodesDoNotRepeat() {
        long bowl = createVariant("bowl", "PHYSICAL");
        long plate = createVariant("plate", "PHYSICAL");
        admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""
                {"username":"user","trackInventory":true,"items":[
                 {"productVariantId":%d,"quantity":1,"customPrice":1},
                 {"productVariantId":%d,"quantity":6,"customPrice":1}]}
                """.formatted(bowl, plate))
            .exchange().expectStatus().isBadRequest();
        assertThat(databaseClient.sql("SELECT stock FROM product_variants WHERE id = " + bowl)
            .map(row -> row.get(0, Integer.class)).one().block()).isEqualTo(5);

        // flatMap subscribes to all 200 generations without waiting for each one to finish, so
        // overlapping calls must still give distinct codes.
        assertThat(Flux.range(0, 200).flatMap(i -> orderCodeGenerator.generateCode())
            .collectList().block()).doesNotHaveDuplicates();
    }

    @Test
    void cancellingAnAdminOrderWithoutTrackingKeepsTheStock() {
        long variantId = createVariant("jug", "PHYSICAL");
        // Both orders are created by the admin with trackInventory false, so no stock is taken.
        // One is cancelled from the console and the other by the customer through the shop route
        // with its orderCode.
        var request = """
            {"username":"user","trackInventory":false,"items":[
             {"productVariantId":%d,"quantity":2,"customPrice":1}]}
            """.formatted(variantId);
        var byAdmin = admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(request).exchange().expectStatus().is2xxSuccessful()
            .expectBody(Map.class).returnResult().getResponseBody();
        var byUser = admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue(request).exchange().expectStatus().is2xxSuccessful()
            .expectBody(Map.class).returnResult().getResponseBody();

        admin.post().uri(CONSOLE + "/orders/" + byAdmin.get("id") + "/cancel").exchange()
            .expectStatus().is2xxSuccessful();
        user().post().uri("/shop/order/" + byUser.get("orderCode") + "/cancel")
            .accept(MediaType.APPLICATION_JSON).exchange()
            .expectStatus().is2xxSuccessful();
        // Stock stays at 5, because cancelling puts back no units that were never taken.
        assertThat(databaseClient.sql("SELECT stock FROM product_variants WHERE id = " + variantId)
            .map(row -> row.get(0, Integer.class)).one().block()).isEqualTo(5);
    }

    @Test
    void guestsReachTheCartOnlyWhenGuestCheckoutIsOn() {
        // A guest without credentials is refused by default.
        client.get().uri("/shop/cart/items").exchange().expectStatus().isUnauthorized();
        configFetcher.update(ShopSetting.GROUP, ShopSetting.class,
            ShopSetting.builder().guestCheckoutEnabled(true).build()).block();
        try {
            client.get().uri("/shop/cart/items").exchange().expectStatus().isOk();
        } finally {
            configFetcher.update(ShopSetting.GROUP, ShopSetting.class,
                ShopSetting.defaultSetting()).block();
        }
    }

    /**
     * Follows an admin order of 2 × 10 through payment and manual fulfilment to the shipping mail.
     */
    @Test
    void adminOrderIsPaidFulfilledAndMailed() {
        long variantId = createVariant("cup", "PHYSICAL");
        var order = admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""
                {"username":"user","items":[{"productVariantId":%d,"quantity":2,"customPrice":10}]}
                """.formatted(variantId))
            .exchange().expectStatus().is2xxSuccessful()
            .expectBody(Map.class).returnResult().getResponseBody();
        var orderId = order.get("id");
        var itemId = ((java.util.List<Map<String, Object>>) order.get("items")).getFirst().get("id");
        var orderCode = (String) order.get("orderCode");

        admin.post().uri(CONSOLE + "/orders/" + orderId + "/mark-as-paid").exchange()
            .expectStatus().is2xxSuccessful();
        // Asking for 3 of an item with quantity 2 is refused with the remaining-quantity message.
        admin.post().uri(CONSOLE + "/orders/" + orderId + "/request-fulfillment")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("items", java.util.List.of(Map.of("orderItemId", itemId,
                "quantity", 3))))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message").isEqualTo("Cannot fulfill more than remaining quantity");
        // Fulfilling both units with a carrier and a tracking number ships at once and leaves the
        // order FULFILLED.
        admin.post().uri(CONSOLE + "/orders/" + orderId + "/request-fulfillment")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("items", java.util.List.of(Map.of("orderItemId", itemId,
                "quantity", 2)), "carrier", "Post", "trackingNumber", "T-42"))
            .exchange().expectStatus().isOk()
            .expectBody().jsonPath("$.status").isEqualTo("SHIPPED");
        admin.get().uri(CONSOLE + "/orders/" + orderId).exchange()
            .expectStatus().isOk()
            .expectBody()
            .jsonPath("$.paymentStatus").isEqualTo("PAID")
            .jsonPath("$.fulfillmentStatus").isEqualTo("FULFILLED");
        admin.get().uri(CONSOLE + "/orders/" + orderId + "/timeline").exchange()
            .expectStatus().isOk()
            .expectBody().jsonPath("$[?(@.eventType == 'FULFILLMENT_REQUESTED')]").exists();

        // The mail goes out off the request, so the test waits up to 10 seconds for a message that
        // contains both the order code and the tracking number.
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() ->
            assertThat(smtp.messages()).anySatisfy(message -> assertThat(message.data())
                .contains(orderCode, "T-42")));
    }

    /** Orders two of a virtual variant whose CDK codes come from the URL; returns the order. */
    Map<String, Object> paidCdkOrder(String handle, String remoteUrl) {
        // The CDK config carries the remote URL and an X-Key header of k1 for the delivery to
        // send. Paying the order is what the tests rely on to start its automatic fulfilment.
        long variantId = createVariant(handle, "VIRTUAL");
        admin.post().uri(CONSOLE + "/virtual-delivery-configs")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("productVariantId", variantId, "deliveryType", "CDK",
                "isEnabled", true, "config", Map.of("remoteUrl", remoteUrl,
                    "headers", Map.of("X-Key", "k1"))))
            .exchange().expectStatus().is2xxSuccessful();
        var order = admin.post().uri(CONSOLE + "/orders").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""
                {"username":"user","items":[{"productVariantId":%d,"quantity":2,"customPrice":5}]}
                """.formatted(variantId))
            .exchange().expectStatus().is2xxSuccessful()
            .expectBody(Map.class).returnResult().getResponseBody();
        admin.post().uri(CONSOLE + "/orders/" + order.get("id") + "/mark-as-paid").exchange()
            .expectStatus().is2xxSuccessful();
        return order;
    }

    @Test
    void paidVirtualOrderIsFulfilledWithCodesFromTheCdkEndpoint() throws Exception {
        var calls = new AtomicInteger();
        // A JDK HTTP server on the loopback address and a free port stands in for the CDK
        // provider. Each call returns the next EB-n code and echoes the X-Key header back as the
        // secret.
        var remote = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        remote.createContext("/cdk", exchange -> {
            var body = ("{\"code\":\"EB-" + calls.incrementAndGet() + "\",\"secret\":\""
                + exchange.getRequestHeaders().getFirst("X-Key") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        remote.start();
        try {
            var order = paidCdkOrder("ebook", "http://127.0.0.1:" + remote.getAddress().getPort()
                + "/cdk");
            // Delivery runs off the request, so the test polls the fulfilment list until it reads
            // SHIPPED.
            await().atMost(Duration.ofSeconds(10)).untilAsserted(() ->
                admin.get().uri(CONSOLE + "/orders/" + order.get("id") + "/fulfillments")
                    .exchange().expectBody().jsonPath("$[0].status").isEqualTo("SHIPPED"));
            var itemId = ((List<Map<String, Object>>) order.get("items")).getFirst().get("id");
            // Two units give two calls, EB-1 then EB-2, and secret k1 shows that the configured
            // header reached the endpoint.
            user().get().uri("/shop/order/" + order.get("orderCode") + "/items/" + itemId + "/cdks")
                .exchange().expectStatus().isOk()
                .expectBody()
                .jsonPath("$[*].code").isEqualTo(List.of("EB-1", "EB-2"))
                .jsonPath("$[0].secret").isEqualTo("k1");

            // A unit shipped by hand before payment is not delivered again.
            var second = admin.post().uri(CONSOLE + "/orders")
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(Map.of("username", "user", "items", List.of(Map.of("productVariantId",
                    ((List<Map<String, Object>>) order.get("items")).getFirst()
                        .get("productVariantId"), "quantity", 2, "customPrice", 5))))
                .exchange().expectStatus().is2xxSuccessful()
                .expectBody(Map.class).returnResult().getResponseBody();
            var itemId2 = ((List<Map<String, Object>>) second.get("items")).getFirst().get("id");
            // One of the two units is shipped by hand while the order is unpaid, so after payment
            // only the remaining unit is fetched. The shared counter makes that code EB-3.
            admin.post().uri(CONSOLE + "/orders/" + second.get("id") + "/request-fulfillment")
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(Map.of("items", List.of(Map.of("orderItemId", itemId2, "quantity", 1)),
                    "carrier", "Post", "trackingNumber", "T-1"))
                .exchange().expectStatus().isOk();
            admin.post().uri(CONSOLE + "/orders/" + second.get("id") + "/mark-as-paid").exchange()
                .expectStatus().is2xxSuccessful();
            await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> user().get()
                .uri("/shop/order/" + second.get("orderCode") + "/items/" + itemId2 + "/cdks")
                .exchange().expectBody().jsonPath("$[*].code").isEqualTo(List.of("EB-3")));
        } finally {
            // Stopped in finally, before the failure case, so the server does not outlive the
            // test.
            remote.stop(0);
        }

        // An endpoint that cannot be reached fails the fulfilment with the error.
        var failed = paidCdkOrder("game", "http://127.0.0.1:9/cdk");
        // The failed connection still yields an errorMessage that starts with the CDK prefix, so
        // it reached delivery as an unsuccessful response rather than as an exception.
        await().atMost(Duration.ofSeconds(15)).untilAsserted(() ->
            admin.get().uri(CONSOLE + "/orders/" + failed.get("id") + "/fulfillments").exchange()
                .expectBody()
                .jsonPath("$[0].status").isEqualTo("FAILED")
                .jsonPath("$[0].errorMessage").value(message ->
                    assertThat((String) message).startsWith("CDK endpoint gave no code")));
    }
}
