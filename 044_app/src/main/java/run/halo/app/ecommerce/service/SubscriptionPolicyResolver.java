package run.halo.app.ecommerce.service;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionPolicy;
import run.halo.app.ecommerce.repository.SubscriptionPolicyRepository;

/**
 * Resolves a product's subscription policy, falling back to a default policy when none is stored.
 */
@Component
@RequiredArgsConstructor
public class SubscriptionPolicyResolver {

    /**
     * The default policy leaves every field except productId at the builder's defaults.
     */
    private final SubscriptionPolicyRepository policyRepository;

    /**
     * Load the policy of a product. When the product row is absent a default policy for the
     * product is returned and <strong>never</strong> persisted.
     */
    public Mono<SubscriptionPolicy> resolve(Long productId) {
        // fromSupplier builds the default lazily, so it is built only when no stored policy is
        // found.
        return policyRepository.findByProductId(productId)
                .switchIfEmpty(Mono.fromSupplier(() -> SubscriptionPolicy.builder()
                        .productId(productId)
                        .build()));
    }

    /** Shortcut for the single-subscription flag — {@code null} is treated as {@code true}. */
    public Mono<Boolean> singleSubscription(Long productId) {
        // Only an explicit FALSE turns the flag off; null and TRUE both allow a single
        // subscription.
        return resolve(productId)
                .map(policy -> !Boolean.FALSE.equals(policy.getSingleSubscription()));
    }
}
