/*
 * Reads and patches the subscription policy of a product, creating a default row on first access.
 * Both methods look up the policy by product id. When none exists, they save a new policy carrying
 * only the product id and timestamps, so even a read can write to the repository. Update then
 * applies the non-null request fields and saves again.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SubscriptionPolicy;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SubscriptionPolicyRequest;
import run.halo.app.ecommerce.model.SubscriptionPolicyResponse;
import run.halo.app.ecommerce.repository.SubscriptionPolicyRepository;
import run.halo.app.ecommerce.service.SubscriptionPolicyService;

/**
 * Default reactive implementation of {@link SubscriptionPolicyService}.
 */
@Service
@RequiredArgsConstructor
public class SubscriptionPolicyServiceImpl implements SubscriptionPolicyService {

    private final SubscriptionPolicyRepository policyRepository;

    @Override
    public Mono<SubscriptionPolicyResponse> getByProductId(Long productId) {
        // Mono.defer delays building and saving the default until the lookup comes back empty, so
        // an existing policy is not saved again here.
        return policyRepository.findByProductId(productId)
            .switchIfEmpty(Mono.defer(() -> {
                var now = Instant.now();
                var policy = SubscriptionPolicy.builder()
                    .productId(productId)
                    .createdAt(now)
                    .updatedAt(now)
                    .build();
                return policyRepository.save(policy);
            }))
            .map(SubscriptionPolicyResponse::from);
    }

    @Override
    public Mono<SubscriptionPolicyResponse> update(Long productId,
        SubscriptionPolicyRequest request) {
        // For a missing policy this path saves twice: first the default row, then the patched
        // fields.
        return policyRepository.findByProductId(productId)
            .switchIfEmpty(Mono.defer(() -> {
                var now = Instant.now();
                return policyRepository.save(SubscriptionPolicy.builder()
                    .productId(productId)
                    .createdAt(now)
                    .updatedAt(now)
                    .build());
            }))
            .flatMap(policy -> {
                // Null request fields leave the stored value unchanged, so a request cannot reset
                // a setting to null. Metadata, when given, replaces the whole map.
                if (request.getSingleSubscription() != null) {
                    policy.setSingleSubscription(request.getSingleSubscription());
                }
                if (request.getTrialOncePerCustomer() != null) {
                    policy.setTrialOncePerCustomer(request.getTrialOncePerCustomer());
                }
                if (request.getRenewalLeadDays() != null) {
                    policy.setRenewalLeadDays(request.getRenewalLeadDays());
                }
                if (request.getMetadata() != null) {
                    policy.setMetadata(JsonMapColumn.of(request.getMetadata()));
                }
                policy.setUpdatedAt(Instant.now());
                return policyRepository.save(policy);
            })
            .map(SubscriptionPolicyResponse::from);
    }

}
