package run.halo.app.ecommerce.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.model.SubscriptionDetailResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;

/**
 * Read-only query operations on {@link SubscriptionResponse}.
 */
public interface SubscriptionQueryService {

    /** Fetch one subscription for a customer. */
    Mono<SubscriptionResponse> getForCustomer(Long customerId, Long subscriptionId);

    /** Fetch the customer-facing detail view of one subscription. */
    Mono<SubscriptionDetailResponse> getDetailForCustomer(Long customerId, Long subscriptionId);

    /** Fetch the subscription for a customer-product scope, if any. */
    Mono<SubscriptionResponse> getByCustomerAndProduct(Long customerId, Long productId);

    /** Fetch every subscription row for a customer-product scope. */
    Mono<List<SubscriptionResponse>> listByCustomerAndProduct(Long customerId,
                                                             Long productId);

    /**
     * Page the customer's subscriptions, optionally narrowed to one lifecycle status.
     */
    Mono<Page<SubscriptionResponse>> listForCustomer(Long customerId,
                                                     Subscription.Status status,
                                                     Pageable pageable);

    /** Fetch a subscription by id. */
    Mono<SubscriptionResponse> get(Long subscriptionId);

    /** Compute the customer's effective entitlement keys for a subscription. */
    Mono<Map<String, Object>> getEffectiveEntitlements(Long customerId, Long subscriptionId);

    /**
     * List subscriptions, optionally filtered by {@code customerId}, {@code productId}, or status.
     */
    Mono<Page<SubscriptionResponse>> list(Long customerId, Long productId,
                                          Subscription.Status status, Pageable pageable);
}
