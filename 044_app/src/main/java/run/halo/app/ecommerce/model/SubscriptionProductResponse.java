/*
 * Bundles plan views, an optional current subscription, a subscription list and the
 * single-subscription flag into one response.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import org.jspecify.annotations.Nullable;

public record SubscriptionProductResponse(
    List<SubscriptionPlanResponse> plans,
    @Nullable SubscriptionResponse currentSubscription,
    List<SubscriptionResponse> subscriptions,
    boolean singleSubscription
) {
}
