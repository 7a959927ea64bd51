/*
 * Creates, updates, deletes and reads subscription tiers, each belonging to a SUBSCRIPTION-type
 * product and unique within it by trimmed handle. Create checks the product type, then handle
 * uniqueness, and only then builds and saves the tier. Update keeps the tier's existing product
 * and checks the handle while excluding the tier itself. Delete is refused while any plan still
 * references the tier.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.SubscriptionTier;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.exception.ConflictException;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SubscriptionTierRequest;
import run.halo.app.ecommerce.model.SubscriptionTierResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionTierRepository;
import run.halo.app.ecommerce.service.SubscriptionTierService;

@Service
@RequiredArgsConstructor
public class SubscriptionTierServiceImpl implements SubscriptionTierService {

    private final SubscriptionTierRepository tierRepository;
    private final SubscriptionPlanRepository planRepository;
    private final ProductRepository productRepository;

    @Override
    public Mono<SubscriptionTierResponse> create(SubscriptionTierRequest request) {
        // The handle is trimmed before the uniqueness check, so " gold " and "gold" count as the
        // same handle.
        var handle = normalizeHandle(request.getHandle());
        // A product error stops the chain before the handle check. Mono.defer delays building the
        // tier and reading the clock until both checks pass.
        return requireSubscriptionProduct(request.getProductId())
                .then(assertHandleAvailable(request.getProductId(), handle, null))
                .then(Mono.defer(() -> {
                    var now = Instant.now();
                    var tier = SubscriptionTier.builder()
                            .productId(request.getProductId())
                            .name(request.getName().trim())
                            .handle(handle)
                            .sortOrder(defaultSortOrder(request.getSortOrder()))
                            .entitlements(JsonMapColumn.of(request.getEntitlements()))
                            .metadata(JsonMapColumn.of(request.getMetadata()))
                            .createdAt(now)
                            .updatedAt(now)
                            .build();
                    return tierRepository.save(tier).map(SubscriptionTierResponse::from);
                }));
    }

    @Override
    public Mono<SubscriptionTierResponse> update(Long id, SubscriptionTierRequest request) {
        var handle = normalizeHandle(request.getHandle());
        // The tier's stored productId is used, and request.getProductId() is ignored, so a tier
        // cannot move to another product.
        return tierRepository.findById(id)
                .switchIfEmpty(Mono.error(() -> notFound(id)))
                .flatMap(tier -> assertHandleAvailable(tier.getProductId(), handle, id)
                        .then(Mono.defer(() -> {
                            // Every field is replaced from the request: name trimmed, sortOrder
                            // defaulting to 0, and entitlements and metadata overwritten whole,
                            // not merged.
                            tier.setName(request.getName().trim());
                            tier.setHandle(handle);
                            tier.setSortOrder(defaultSortOrder(request.getSortOrder()));
                            tier.setEntitlements(JsonMapColumn.of(request.getEntitlements()));
                            tier.setMetadata(JsonMapColumn.of(request.getMetadata()));
                            tier.setUpdatedAt(Instant.now());
                            return tierRepository.save(tier).map(SubscriptionTierResponse::from);
                        })));
    }

    @Override
    public Mono<Void> delete(Long id) {
        return tierRepository.findById(id)
                .switchIfEmpty(Mono.error(() -> notFound(id)))
                .flatMap(tier -> planRepository.countByTierId(id)
                        .flatMap(count -> {
                            // A null count from the repository is treated as no plans, which
                            // allows the delete.
                            if (count != null && count > 0) {
                                return Mono.error(new BadRequestException(
                                        "problemDetail.ecommerce.subscription.tier.inUse",
                                        new Object[]{id},
                                        "Subscription tier is still used by plans: " + id));
                            }
                            return tierRepository.delete(tier);
                        }));
    }

    @Override
    public Mono<SubscriptionTierResponse> get(Long id) {
        return tierRepository.findById(id)
                .switchIfEmpty(Mono.error(() -> notFound(id)))
                .map(SubscriptionTierResponse::from);
    }

    @Override
    public Flux<SubscriptionTierResponse> listByProductId(Long productId) {
        return tierRepository.findByProductIdOrderBySortOrderAscNameAsc(productId)
                .map(SubscriptionTierResponse::from);
    }

    /**
     * A missing id, an unknown product and a non-subscription product all raise the same
     * invalidProduct error.
     */
    private Mono<Product> requireSubscriptionProduct(Long productId) {
        if (productId == null) {
            return Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.subscription.tier.invalidProduct",
                    null,
                    "Subscription product must be specified"));
        }
        return productRepository.findById(productId)
                .filter(product -> product.getProductType() == Product.ProductType.SUBSCRIPTION)
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.subscription.tier.invalidProduct",
                        new Object[]{productId},
                        "Subscription product not found: " + productId)));
    }

    /**
     * Completes empty when the handle is free. excludeId is null on create, and on update it lets
     * a tier keep its own handle without a conflict.
     */
    private Mono<Void> assertHandleAvailable(Long productId, String handle, Long excludeId) {
        return tierRepository.findByProductIdAndHandle(productId, handle)
                .filter(existing -> excludeId == null || !Objects.equals(existing.getId(), excludeId))
                .flatMap(existing -> Mono.<Void>error(new ConflictException(
                        "problemDetail.ecommerce.subscription.tier.handleExists",
                        new Object[]{handle},
                        "Subscription tier handle already exists: " + handle)))
                .then();
    }

    private static String normalizeHandle(String handle) {
        return handle == null ? null : handle.trim();
    }

    private static int defaultSortOrder(Integer sortOrder) {
        return sortOrder == null ? 0 : sortOrder;
    }

    private static BadRequestException notFound(Long id) {
        return new BadRequestException(
                "problemDetail.ecommerce.subscription.tier.notFound",
                new Object[]{id},
                "Subscription tier not found: " + id);
    }
}
