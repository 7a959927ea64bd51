/*
 * Bundles a subscription with its available plans and with an optional pending change and unpaid
 * related order, each of which may be null.
 */
package run.halo.app.ecommerce.model;

import java.util.List;

import org.jspecify.annotations.Nullable;

public record SubscriptionDetailResponse(
        SubscriptionResponse subscription,
        List<SubscriptionPlanResponse> availablePlans,
        @Nullable SubscriptionChangeResponse pendingChange,
        @Nullable UnpaidRelatedOrder unpaidRelatedOrder) {

    /**
     * Identifies the unpaid order only by its code and type strings.
     */
    public record UnpaidRelatedOrder(String code, String type) {}
}
