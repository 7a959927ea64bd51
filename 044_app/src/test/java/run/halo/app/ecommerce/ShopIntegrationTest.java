/*
 * Base class for the shop integration tests. It starts the whole application on a random port and
 * gives subclasses an anonymous client, a basic-auth admin client and the R2DBC DatabaseClient.
 */
package run.halo.app.ecommerce;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.test.web.reactive.server.WebTestClient;

import run.halo.app.HostApplication;

/**
 * Starts the host stand-in with the module on a random port against the test database, emptied
 * before each test.
 */
@SpringBootTest(classes = HostApplication.class,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ShopIntegrationTest {

    /**
     * Path prefix of the console API that the tests use for admin calls.
     */
    protected static final String CONSOLE = "/apis/console.api.ecommerce.halo.run/v1alpha1";

    @LocalServerPort
    int port;

    @Autowired
    protected DatabaseClient databaseClient;

    protected WebTestClient client;

    protected WebTestClient admin;

    @BeforeEach
    void resetDatabase() {
        // Empties every listed table in one statement. RESTART IDENTITY makes generated ids start
        // again at 1, which tests such as the product update rely on, and CASCADE also clears rows
        // in tables that reference these ones.
        databaseClient.sql("TRUNCATE " + String.join(", ", tables())
                + " RESTART IDENTITY CASCADE")
            .then()
            // Listeners of the previous test may still be writing; a deadlock is retried.
            .retry(3)
            .block();
        // Both clients are rebuilt for each test because they need the port, which is injected per
        // instance.
        client = WebTestClient.bindToServer().baseUrl("http://localhost:" + port).build();
        admin = client.mutate()
            .defaultHeaders(headers -> headers.setBasicAuth("admin", "admin"))
            .build();
    }

    /**
     * Protected so a subclass can change which tables are emptied.
     */
    protected String[] tables() {
        return new String[] {"product_categories", "products", "product_descriptions",
            "product_images", "product_variants", "product_spec_templates", "customers",
            "user_addresses", "cart_items", "orders", "order_items", "order_timelines",
            "payment_methods", "payment_sessions", "discounts", "discount_usages", "coupons",
            "customer_coupons", "coupon_usages", "fulfillments", "fulfillment_items",
            "fulfillment_labels", "fulfillment_histories", "virtual_delivery_configs", "cdks",
            "customer_digital_resources", "subscription_tiers", "subscription_plans",
            "subscription_policies", "subscription_change_rules", "subscriptions",
            "subscription_changes", "webhooks", "webhook_events", "webhook_delivery_logs"};
    }
}
