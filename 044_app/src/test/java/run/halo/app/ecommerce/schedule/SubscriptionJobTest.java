/*
 * Drives subscriptions from plan setup through billing. Helper methods create products, tiers and
 * plans through the admin console, buy a plan with an order marked as paid, and wait for the
 * subscription that provisioning writes asynchronously. One test checks that an upgrade from a 10
 * to a 30 monthly plan is quoted, turned into a pending-payment order and applied once that order
 * is paid. Another checks that renewing a free plan through the user-centre API under `UC` is
 * applied immediately. The last calls `SubscriptionScheduler` directly and edits a saved
 * subscription's dates between runs to watch it roll over, get a renewal reminder and expire.
 */
package run.halo.app.ecommerce.schedule;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import run.halo.app.ecommerce.ShopIntegrationTest;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.finder.SubscriptionFinder;
import run.halo.app.ecommerce.repository.SubscriptionRepository;

class SubscriptionJobTest extends ShopIntegrationTest {

    /**
     * Base path of the user-centre endpoints, which the tests call with the `user` basic
     * credentials.
     */
    static final String UC = "/apis/uc.api.ecommerce.halo.run/v1alpha1";

    @Autowired
    SubscriptionScheduler scheduler;

    @Autowired
    SubscriptionRepository subscriptionRepository;

    @Autowired
    SubscriptionFinder subscriptionFinder;

    /**
     * Accepts any 2xx status and returns the `id` field of the JSON body, read through `Number`
     * whatever numeric type the map holds.
     */
    long id(WebTestClient.ResponseSpec response) {
        var body = response.expectStatus().is2xxSuccessful()
            .expectBody(Map.class).returnResult().getResponseBody();
        return ((Number) body.get("id")).longValue();
    }

    long post(String path, String json) {
        return id(admin.post().uri(CONSOLE + path).contentType(MediaType.APPLICATION_JSON)
            .bodyValue(json).exchange());
    }

    /**
     * Creates a monthly SUBSCRIPTION plan with a period count of 1 and an integer price, bound to
     * the given tier, and returns its id.
     */
    long plan(long product, long tier, String name, int price) {
        return post("/subscription-plans", """
            {"productId":%d,"name":"%s","tierId":%d,"billingMode":"SUBSCRIPTION",
             "billingPeriod":"MONTHLY","periodCount":1,"price":%d}
            """.formatted(product, name, tier, price));
    }

    /** Buys the plan through an admin-created order marked as paid; returns the subscription. */
    Subscription subscribe(long planId) {
        // The plan response carries the `variantId` of a product variant, and ordering that
        // variant is how the plan is bought. The order always uses `customPrice` 10, whatever the
        // plan costs.
        var variantId = admin.get().uri(CONSOLE + "/subscription-plans/" + planId).exchange()
            .expectBody(Map.class).returnResult().getResponseBody().get("variantId");
        long order = post("/orders", """
            {"username":"user","items":[{"productVariantId":%s,"quantity":1,"customPrice":10}]}
            """.formatted(variantId));
        // Marking the order paid starts provisioning. The await below polls until any subscription
        // exists and returns the first one the repository yields, which is this one only when the
        // store held none before.
        admin.post().uri(CONSOLE + "/orders/" + order + "/mark-as-paid").exchange()
            .expectStatus().is2xxSuccessful();
        // Provisioning runs after the payment commits, off the request.
        return await().atMost(Duration.ofSeconds(10))
            .until(() -> subscriptionRepository.findAll().blockFirst(), Objects::nonNull);
    }

    @Test
    void paidOrderProvisionsAndUpgradeIsQuotedChangedAndPaid() {
        long product = post("/products", """
            {"handle":"cloud","title":"Cloud","productType":"SUBSCRIPTION","status":"PUBLISHED"}
            """);
        // Basic has `sortOrder` 1 and one seat; Pro has `sortOrder` 2 and five seats. The quote
        // later classes a move from Basic to Pro as an UPGRADE.
        long basic = post("/subscription-tiers", """
            {"productId":%d,"name":"Basic","handle":"basic","sortOrder":1,"entitlements":{"seats":1}}
            """.formatted(product));
        long pro = post("/subscription-tiers", """
            {"productId":%d,"name":"Pro","handle":"pro","sortOrder":2,"entitlements":{"seats":5}}
            """.formatted(product));
        long basicPlan = plan(product, basic, "Basic monthly", 10);
        long proPlan = plan(product, pro, "Pro monthly", 30);

        // A change rule from a plan to itself is refused with 400, and the message names the plan
        // id.
        admin.post().uri(CONSOLE + "/subscription-change-rules")
            .contentType(MediaType.APPLICATION_JSON)
            .bodyValue(Map.of("productId", product, "fromPlanId", basicPlan,
                "toPlanId", basicPlan, "feeMode", "PRORATED"))
            .exchange().expectStatus().isBadRequest()
            .expectBody().jsonPath("$.message")
            .isEqualTo("From plan and to plan must differ: " + basicPlan);
        // The valid rule allows a prorated change from the Basic plan to the Pro plan.
        post("/subscription-change-rules", """
            {"productId":%d,"fromPlanId":%d,"toPlanId":%d,"feeMode":"PRORATED"}
            """.formatted(product, basicPlan, proPlan));

        // The finder lists the single subscription product together with both of its tiers.
        var listed = subscriptionFinder.list(Map.of()).block();
        assertThat(listed.getItems()).singleElement()
            .satisfies(model -> assertThat(model.tiers()).hasSize(2));

        var subscription = subscribe(basicPlan);
        assertThat(subscription.getStatus()).isEqualTo(Subscription.Status.ACTIVE);
        assertThat(subscription.getPlanId()).isEqualTo(basicPlan);

        var user = client.mutate()
            .defaultHeaders(headers -> headers.setBasicAuth("user", "user")).build();
        // The quote charge of 20.0 equals 30 − 10, the gap between the two monthly prices, taken
        // just after the period started.
        user.post().uri(UC + "/subscriptions/" + subscription.getId() + "/changes/quote")
            .contentType(MediaType.APPLICATION_JSON).bodyValue(Map.of("targetPlanId", proPlan))
            .exchange().expectStatus().isOk()
            .expectBody()
            .jsonPath("$.direction").isEqualTo("UPGRADE")
            .jsonPath("$.allowed").isEqualTo(true)
            .jsonPath("$.charge").isEqualTo(20.0);
        // Requesting the change does not switch the plan yet. It returns `PENDING_PAYMENT` and the
        // id of the order that must be paid first.
        var change = user.post().uri(UC + "/subscriptions/" + subscription.getId() + "/changes")
            .contentType(MediaType.APPLICATION_JSON).bodyValue(Map.of("targetPlanId", proPlan))
            .exchange().expectStatus().isOk()
            .expectBody(Map.class).returnResult().getResponseBody();
        assertThat(change).containsEntry("outcome", "PENDING_PAYMENT");

        // Paying that order applies the change off the request, so the test polls until `planId`
        // becomes the Pro plan.
        admin.post().uri(CONSOLE + "/orders/" + change.get("orderId") + "/mark-as-paid").exchange()
            .expectStatus().is2xxSuccessful();
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> assertThat(
            subscriptionRepository.findById(subscription.getId()).block().getPlanId())
            .isEqualTo(proPlan));
    }

    @Test
    void freeRenewalIsAppliedAtOnce() {
        long product = post("/products", """
            {"handle":"free","title":"Free","productType":"SUBSCRIPTION","status":"PUBLISHED"}
            """);
        long tier = post("/subscription-tiers", """
            {"productId":%d,"name":"Only","handle":"only","sortOrder":1}
            """.formatted(product));
        // The plan costs 0, and the renewal comes back `APPLIED` straight away instead of
        // `PENDING_PAYMENT` as in the upgrade.
        var subscription = subscribe(plan(product, tier, "Free monthly", 0));
        client.mutate().defaultHeaders(headers -> headers.setBasicAuth("user", "user")).build()
            .post().uri(UC + "/subscriptions/" + subscription.getId() + "/renew").exchange()
            .expectStatus().isOk().expectBody().jsonPath("$.outcome").isEqualTo("APPLIED");
    }

    @Test
    void schedulerRollsPaidPeriodsRemindsAndExpiresUnpaidOnes() {
        // Spring subscribes the Publisher it got once on every run.
        var run = scheduler.processDueSubscriptions();
        long product = post("/products", """
            {"handle":"box","title":"Box","productType":"SUBSCRIPTION","status":"PUBLISHED"}
            """);
        long tier = post("/subscription-tiers", """
            {"productId":%d,"name":"Only","handle":"only","sortOrder":1}
            """.formatted(product));
        var subscription = subscribe(plan(product, tier, "Monthly", 10));

        // The period ends after the run was made.
        var now = Instant.now().truncatedTo(ChronoUnit.MICROS);
        // `now` is cut to microseconds because the assertions below compare stored instants with
        // it exactly. The period runs from 30 days ago up to now and is paid 20 days beyond, so it
        // is due to roll.
        subscription.setCurrentPeriodStartAt(now.minus(30, ChronoUnit.DAYS));
        subscription.setCurrentPeriodEndAt(now);
        subscription.setPaidThroughAt(now.plus(20, ChronoUnit.DAYS));
        subscriptionRepository.save(subscription).block();
        // Each `block()` subscribes again, so a `Publisher` built before any data existed still
        // does one full pass over the current state.
        run.block();
        // Rolling keeps the subscription ACTIVE and starts the new period at the old end, `now`,
        // with its end later than that.
        var rolled = subscriptionRepository.findById(subscription.getId()).block();
        assertThat(rolled.getStatus()).isEqualTo(Subscription.Status.ACTIVE);
        assertThat(rolled.getCurrentPeriodStartAt()).isEqualTo(now);
        assertThat(rolled.getCurrentPeriodEndAt()).isAfter(now);

        // The product stores no policy: a renewal in three days is within the default lead days.
        rolled.setCurrentPeriodEndAt(now.plus(3, ChronoUnit.DAYS));
        subscriptionRepository.save(rolled).block();
        run.block();
        rolled = subscriptionRepository.findById(subscription.getId()).block();
        // `renewalRemindedForAt` records the period end the reminder was sent for, here `now` + 3
        // days.
        assertThat(rolled.getRenewalRemindedForAt()).isEqualTo(now.plus(3, ChronoUnit.DAYS));

        // The period ended and payment ran out one day ago, so the next pass marks the
        // subscription EXPIRED.
        rolled.setCurrentPeriodEndAt(now.minus(1, ChronoUnit.DAYS));
        rolled.setPaidThroughAt(now.minus(1, ChronoUnit.DAYS));
        subscriptionRepository.save(rolled).block();
        run.block();
        assertThat(subscriptionRepository.findById(subscription.getId()).block().getStatus())
            .isEqualTo(Subscription.Status.EXPIRED);
    }
}
