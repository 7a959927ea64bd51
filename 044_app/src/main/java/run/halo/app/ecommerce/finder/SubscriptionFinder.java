/*
 * Declares storefront lookups for subscription products: one product by handle with optional
 * customer context, and a paged list, both yielding render models that combine product details,
 * plans grouped under tiers, the customer's subscriptions and the single-subscription flag.
 */
package run.halo.app.ecommerce.finder;

import java.util.List;
import java.util.Map;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.extension.ListResult;

/**
 * 订阅产品前台查询。
 */
public interface SubscriptionFinder {

    Mono<SubscriptionProductRenderModel> subscription(String handle, Long customerId);

    Mono<ListResult<SubscriptionProductRenderModel>> list(Map<String, Object> params);

    /**
     * Groups a tier's display data with the plans that belong to it.
     */
    record TierGroup(
        Long id,
        String name,
        String handle,
        Integer sortOrder,
        Map<String, Object> entitlements,
        List<SubscriptionPlanResponse> plans
    ) {
    }

    record SubscriptionProductRenderModel(
        ProductResponse product,
        List<TierGroup> tiers,
        SubscriptionResponse currentSubscription,
        List<SubscriptionResponse> subscriptions,
        boolean singleSubscription
    ) {
    }
}
