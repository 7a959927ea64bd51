/*
 * Creates, updates, archives and reads subscription plans, each bound to its own product variant
 * that carries the price, SKU and status. Writes first check that the requested tier belongs to
 * the plan's product. They then save the variant and the plan inside a reactive transaction,
 * refresh the product's price range, and publish a ProductUpdatedEvent only after that chain
 * emits. Deletion archives the variant instead of removing the plan row. Reads join each plan with
 * its variant and, when present, its tier.
 */
package run.halo.app.ecommerce.service.impl;

import java.time.Instant;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.reactive.TransactionalOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.SubscriptionPlan;
import run.halo.app.ecommerce.entity.SubscriptionTier;
import run.halo.app.ecommerce.event.ProductUpdatedEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.JsonMapColumn;
import run.halo.app.ecommerce.model.SubscriptionPlanRequest;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.repository.SubscriptionTierRepository;
import run.halo.app.ecommerce.service.ProductPriceRangeService;
import run.halo.app.ecommerce.service.SubscriptionPlanService;

/**
 * Default reactive implementation of {@link SubscriptionPlanService}.
 */
@Service
@RequiredArgsConstructor
public class SubscriptionPlanServiceImpl implements SubscriptionPlanService {

    private final SubscriptionPlanRepository planRepository;
    private final SubscriptionTierRepository tierRepository;
    private final ProductVariantRepository variantRepository;
    private final ProductPriceRangeService productPriceRangeService;
    /**
     * Wraps the multi-row writes so the variant save, the plan save and the price-range refresh
     * commit or roll back together.
     */
    private final TransactionalOperator transactionalOperator;
    /**
     * Each write publishes ProductUpdatedEvent from a doOnNext placed outside the transactional
     * block.
     */
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Mono<SubscriptionPlanResponse> create(SubscriptionPlanRequest request) {
        // The tier check runs before the transaction opens, so a missing or foreign tier fails
        // before anything is saved.
        return requireTier(request.getProductId(), request.getTierId())
            .flatMap(tier -> transactionalOperator.transactional(
                    variantRepository.save(buildVariant(request))
                        .flatMap(variant -> {
                            // The plan needs the generated variant id, so it is built only after
                            // the variant save returns.
                            var now = Instant.now();
                            // Unset fields fall back to these defaults: period count 1, trial off,
                            // quantities 1 to 1 and sort order 0. Trial days and trial price are
                            // stored as given, even when null.
                            var plan = SubscriptionPlan.builder()
                                .productId(request.getProductId())
                                .variantId(variant.getId())
                                .name(request.getName())
                                .sortOrder(defaultSortOrder(request.getSortOrder()))
                                .tierId(tier.getId())
                                .billingMode(request.getBillingMode())
                                .billingPeriod(request.getBillingPeriod())
                                .periodCount(defaults(request.getPeriodCount(), 1))
                                .trialEnabled(defaults(request.getTrialEnabled(), false))
                                .trialDays(request.getTrialDays())
                                .trialPrice(request.getTrialPrice())
                                .minQuantity(defaults(request.getMinQuantity(), 1))
                                .maxQuantity(defaults(request.getMaxQuantity(), 1))
                                .gracePeriodDays(gracePeriodDaysFor(request))
                                .metadata(JsonMapColumn.of(request.getMetadata()))
                                .createdAt(now)
                                .updatedAt(now)
                                .build();
                            // The price range is refreshed before the response is emitted, within
                            // the same transaction as both saves.
                            return planRepository.save(plan)
                                .flatMap(saved -> afterVariantChange(saved.getProductId(),
                                    SubscriptionPlanResponse.from(saved, variant, tier)));
                        }))
            )
            .doOnNext(response -> publishProductUpdated(response.productId()));
    }

    @Override
    public Mono<SubscriptionPlanResponse> update(Long id, SubscriptionPlanRequest request) {
        // Unlike create, the plan lookup and the tier check also run inside the transaction.
        return transactionalOperator.transactional(planRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notFound",
                new Object[] {id},
                "Subscription plan not found: " + id
            )))
            .flatMap(plan -> variantRepository.findById(plan.getVariantId())
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.subscription.plan.notFound",
                    new Object[] {id},
                    "Variant not found for plan: " + id
                )))
                .flatMap(variant -> requireTier(plan.getProductId(), request.getTierId())
                    .flatMap(tier -> {
                        // Update underlying variant.
                        variant.setPrice(request.getPrice());
                        // Price is always overwritten, even with null, while original price, SKU
                        // and status change only when the request supplies them.
                        if (request.getOriginalPrice() != null) {
                            variant.setOriginalPrice(request.getOriginalPrice());
                        }
                        if (request.getSkuCode() != null) {
                            variant.setSkuCode(request.getSkuCode());
                        }
                        if (request.getVariantStatus() != null) {
                            variant.setStatus(request.getVariantStatus());
                        }
                        variant.setUpdatedAt(Instant.now());

                        // Every plan field is overwritten from the request, so omitted fields
                        // revert to their defaults or become null. The product id stays unchanged,
                        // and the tier was already checked against it.
                        applyRequest(plan, request);
                        plan.setUpdatedAt(Instant.now());

                        // The variant is saved before the plan, and the price range is then
                        // refreshed from the new variant price.
                        return variantRepository.save(variant)
                            .then(planRepository.save(plan))
                            .flatMap(saved -> afterVariantChange(saved.getProductId(),
                                SubscriptionPlanResponse.from(saved, variant, tier)));
                    }))))
            .doOnNext(response -> publishProductUpdated(response.productId()));
    }

    @Override
    public Mono<Void> delete(Long id) {
        return planRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notFound",
                new Object[] {id},
                "Subscription plan not found: " + id
            )))
            .flatMap(plan -> {
                // Soft-delete: mark the plan's variant ARCHIVED.
                Mono<ProductVariant> archiveVariant = variantRepository.findById(plan.getVariantId())
                    .flatMap(variant -> {
                        // Only the variant status changes, and the plan row itself is kept.
                        variant.setStatus(ProductVariant.ProductVariantStatus.ARCHIVED);
                        variant.setUpdatedAt(Instant.now());
                        return variantRepository.save(variant);
                    });
                // If the variant no longer exists, archiveVariant completes empty and the price
                // range is still refreshed. The event fires only if refresh emits a value.
                return transactionalOperator.transactional(
                        archiveVariant.then(productPriceRangeService.refresh(plan.getProductId())))
                    .doOnNext(product -> publishProductUpdated(plan.getProductId()));
            })
            .then();
    }

    @Override
    public Mono<SubscriptionPlanResponse> get(Long id) {
        return planRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.notFound",
                new Object[] {id},
                "Subscription plan not found: " + id
            )))
            .flatMap(this::toResponse);
    }

    @Override
    public Flux<SubscriptionPlanResponse> listByProductId(Long productId) {
        // concatMap keeps the repository order, which is sort order then id. A plan whose variant
        // is missing produces no element and is dropped from the list.
        return planRepository.findByProductIdOrderBySortOrderAscIdAsc(productId)
            .concatMap(this::toResponse);
    }

    /**
     * Leaves productId, variantId and createdAt untouched, and the caller sets updatedAt.
     */
    private void applyRequest(SubscriptionPlan plan, SubscriptionPlanRequest request) {
        plan.setName(request.getName());
        plan.setSortOrder(defaultSortOrder(request.getSortOrder()));
        plan.setTierId(request.getTierId());
        plan.setBillingMode(request.getBillingMode());
        plan.setBillingPeriod(request.getBillingPeriod());
        plan.setPeriodCount(defaults(request.getPeriodCount(), 1));
        plan.setTrialEnabled(defaults(request.getTrialEnabled(), false));
        plan.setTrialDays(request.getTrialDays());
        plan.setTrialPrice(request.getTrialPrice());
        plan.setMinQuantity(defaults(request.getMinQuantity(), 1));
        plan.setMaxQuantity(defaults(request.getMaxQuantity(), 1));
        plan.setGracePeriodDays(gracePeriodDaysFor(request));
        plan.setMetadata(JsonMapColumn.of(request.getMetadata()));
    }

    private Mono<SubscriptionPlanResponse> toResponse(SubscriptionPlan plan) {
        // A plan with no tier id, or whose tier no longer exists, gets a response built without
        // the tier. A missing variant makes the result empty.
        return variantRepository.findById(plan.getVariantId())
            .flatMap(variant -> loadTier(plan.getTierId())
                .map(tier -> SubscriptionPlanResponse.from(plan, variant, tier))
                .defaultIfEmpty(SubscriptionPlanResponse.from(plan, variant)));
    }

    /**
     * Validates that {@code tierId} references a tier belonging to {@code productId}.
     */
    private Mono<SubscriptionTier> requireTier(Long productId, Long tierId) {
        // Because both create and update pass through here, plans saved by this service always
        // carry a tier id.
        if (tierId == null) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.tierRequired",
                null,
                "Subscription plan must belong to a tier"
            ));
        }
        return tierRepository.findById(tierId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.subscription.tier.notFound",
                new Object[] {tierId},
                "Subscription tier not found: " + tierId
            )))
            .flatMap(tier -> {
                // Example: asking for tier 7, which is owned by product 3, on product 4 fails with
                // tierMismatch.
                if (!Objects.equals(tier.getProductId(), productId)) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.subscription.plan.tierMismatch",
                        new Object[] {tierId, productId},
                        "Subscription tier does not belong to product: " + tierId
                    ));
                }
                return Mono.just(tier);
            });
    }

    private Mono<SubscriptionTier> loadTier(Long tierId) {
        // A null id is not an error here; it yields an empty Mono so that toResponse falls back to
        // the tier-less response.
        if (tierId == null) {
            return Mono.empty();
        }
        return tierRepository.findById(tierId);
    }

    private ProductVariant buildVariant(SubscriptionPlanRequest request) {
        var now = Instant.now();
        // Subscription variants are fixed-price, do not track inventory and need no shipping.
        // Without a SKU, one is generated as "SUB-" plus the current epoch milliseconds, and the
        // status defaults to PUBLISHED.
        return ProductVariant.builder()
            .productId(request.getProductId())
            .price(request.getPrice())
            .originalPrice(request.getOriginalPrice())
            .pricingType(ProductVariant.PricingType.FIXED)
            .trackInventory(false)
            .skuCode(request.getSkuCode() != null
                ? request.getSkuCode()
                : "SUB-" + now.toEpochMilli())
            .isShippingRequired(false)
            .status(request.getVariantStatus() != null
                ? request.getVariantStatus()
                : ProductVariant.ProductVariantStatus.PUBLISHED)
            .createdAt(now)
            .updatedAt(now)
            .build();
    }

    /**
     * Example: defaults(null, 1) returns 1, and defaults(3, 1) returns 3.
     */
    private <T> T defaults(T value, T fallback) {
        return value == null ? fallback : value;
    }

    private static int defaultSortOrder(Integer sortOrder) {
        return sortOrder == null ? 0 : sortOrder;
    }

    /**
     * Grace period is only meaningful for recurring subscriptions; force {@code 0} for other
     * billing modes regardless of input. For {@code SUBSCRIPTION} plans the caller-supplied value
     * is honored (defaulting to {@code 0} when omitted).
     */
    private static int gracePeriodDaysFor(SubscriptionPlanRequest request) {
        if (request.getBillingMode() != SubscriptionPlan.BillingMode.SUBSCRIPTION) {
            return 0;
        }
        return request.getGracePeriodDays() == null ? 0 : request.getGracePeriodDays();
    }

    /**
     * Refreshes the product's price range after a plan (and thus variant) change,
     * threading {@code result} through unchanged. See {@link ProductPriceRangeService}.
     */
    private <T> Mono<T> afterVariantChange(Long productId, T result) {
        return productPriceRangeService.refresh(productId).thenReturn(result);
    }

    private void publishProductUpdated(Long productId) {
        // Runs only after the surrounding chain has emitted, so a failed write publishes nothing.
        eventPublisher.publishEvent(new ProductUpdatedEvent(this, productId));
    }

}
