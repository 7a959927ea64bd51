/*
 * Assembles storefront render models for subscription products. subscription loads a published,
 * subscription-type product by handle, then runs independent lookups: product detail with
 * published variants, description and images; published plans grouped under their tiers; the
 * customer's current and listed subscriptions; and the single-subscription policy. It zips them
 * into one model. list pages through products, keeps the subscription-type ones on that page and
 * resolves each through subscription without a customer.
 */
package run.halo.app.ecommerce.finder.impl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.finder.SubscriptionFinder;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.ecommerce.model.SubscriptionTierResponse;
import run.halo.app.ecommerce.repository.ProductDescriptionRepository;
import run.halo.app.ecommerce.repository.ProductImageRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.ProductUcService;
import run.halo.app.ecommerce.service.SubscriptionPlanService;
import run.halo.app.ecommerce.service.SubscriptionPolicyResolver;
import run.halo.app.ecommerce.service.SubscriptionQueryService;
import run.halo.app.ecommerce.service.SubscriptionTierService;
import run.halo.app.extension.ListResult;
import run.halo.app.theme.finders.Finder;

@Finder("subscriptionFinder")
@RequiredArgsConstructor
public class SubscriptionFinderImpl implements SubscriptionFinder {

    private final ProductRepository productRepository;
    private final ProductVariantRepository productVariantRepository;
    private final ProductDescriptionRepository productDescriptionRepository;
    private final ProductImageRepository productImageRepository;
    private final ProductUcService productUcService;
    private final SubscriptionPlanService planService;
    private final SubscriptionTierService tierService;
    private final SubscriptionQueryService queryService;
    private final SubscriptionPolicyResolver policyResolver;

    @Override
    public Mono<SubscriptionProductRenderModel> subscription(String handle, Long customerId) {
        return productRepository.findOneByHandleAndStatus(handle, Product.ProductStatus.PUBLISHED)
            .filter(product -> product.getProductType() == Product.ProductType.SUBSCRIPTION)
            .flatMap(product -> {
                var productDetail = this.fetchProductDetail(product);
                // Plans whose variant is not PUBLISHED are dropped before grouping, so a tier with
                // no published plans left disappears from the result.
                var publishedPlans = planService.listByProductId(product.getId())
                    .filter(plan -> plan.variantStatus() == ProductVariant.ProductVariantStatus.PUBLISHED)
                    .collectList();
                var tiers = Mono.zip(publishedPlans, tierService.listByProductId(product.getId())
                            .collectList())
                    .map(tuple -> groupTiers(tuple.getT2(), tuple.getT1()));
                // Wrapped in Optional because Mono.zip completes empty if any source is empty; a
                // customer without a subscription must not drop the whole model.
                var currentSubscription = customerId == null
                    ? Mono.<Optional<SubscriptionResponse>>just(Optional.empty())
                    : queryService.getByCustomerAndProduct(customerId, product.getId())
                    .map(Optional::of)
                    .defaultIfEmpty(Optional.empty());
                // Without a customer, no subscription lookups run, and the list is empty.
                var subscriptions = customerId == null
                    ? Mono.<List<SubscriptionResponse>>just(List.of())
                    : queryService.listByCustomerAndProduct(customerId, product.getId());
                var singleSubscription = policyResolver.singleSubscription(product.getId());
                // Tuple order matches the record constructor, and an absent current subscription
                // becomes null. If the product detail or the policy lookup completes empty, the
                // whole result is empty.
                return Mono.zip(productDetail, tiers, currentSubscription, subscriptions,
                        singleSubscription)
                    .map(tuple -> new SubscriptionProductRenderModel(
                        tuple.getT1(),
                        tuple.getT2(),
                        tuple.getT3().orElse(null),
                        tuple.getT4(),
                        tuple.getT5()
                    ));
            });
    }

    @Override
    public Mono<ListResult<SubscriptionProductRenderModel>> list(Map<String, Object> param) {
        // Accepts numbers or numeric strings; a non-numeric string throws NumberFormatException.
        // Page is 1-based for callers, so page=2 gives index 1, and anything below 1 gives index
        // 0.
        var pageNumber = Optional.ofNullable(param.get("page"))
            .map(value -> value instanceof Number number
                ? number.intValue() : Integer.parseInt(String.valueOf(value)))
            .filter(value -> value > 0)
            .map(value -> value - 1)
            .orElse(0);
        // Sizes outside 1..999 fall back to 10.
        var pageSize = Optional.ofNullable(param.get("size"))
            .map(value -> value instanceof Number number
                ? number.intValue() : Integer.parseInt(String.valueOf(value)))
            .filter(value -> value > 0 && value < 1000)
            .orElse(10);
        var pageable = PageRequest.of(pageNumber, pageSize);
        // 在当前页内只保留订阅类型产品，总数为过滤后的条数
        return productUcService.query(ProductUcService.ProductUcQuery.builder().build(), pageable)
            .flatMapMany(page -> Flux.fromIterable(page.getContent())
                .filter(product -> product.productType() == Product.ProductType.SUBSCRIPTION)
                .concatMap(product -> this.subscription(product.handle(), null)))
            .collectList()
            .map(models -> new ListResult<>(pageNumber + 1, pageSize, models.size(), models));
    }

    /**
     * Attaches each plan to its tier by tierId. Plans without a tierId are skipped, and tiers
     * without any plan are excluded. Tiers sort by sortOrder then name, with nulls last in each:
     * sortOrder 1 Pro, 1 Basic and null Free give Basic, Pro, Free. Plans inside a tier follow
     * SubscriptionPlanResponse.displayOrder().
     */
    private static List<TierGroup> groupTiers(
        List<SubscriptionTierResponse> tiers,
        List<SubscriptionPlanResponse> plans
    ) {
        var plansByTier = plans.stream()
            .filter(plan -> plan.tierId() != null)
            .collect(Collectors.groupingBy(SubscriptionPlanResponse::tierId));
        return tiers.stream()
            .filter(tier -> plansByTier.containsKey(tier.id()))
            .sorted(Comparator.comparing(SubscriptionTierResponse::sortOrder,
                    Comparator.nullsLast(Integer::compareTo))
                .thenComparing(SubscriptionTierResponse::name,
                    Comparator.nullsLast(String::compareTo)))
            .map(tier -> new TierGroup(
                tier.id(),
                tier.name(),
                tier.handle(),
                tier.sortOrder(),
                tier.entitlements() == null ? Map.of() : tier.entitlements(),
                plansByTier.get(tier.id()).stream()
                    .sorted(SubscriptionPlanResponse.displayOrder())
                    .toList()
            ))
            .toList();
    }

    /**
     * Fetches the published variants, then the optional description, then the images in ascending
     * sortOrder, one after another. A missing description is passed to mapProduct as null instead
     * of ending the chain empty.
     */
    private Mono<ProductResponse> fetchProductDetail(Product product) {
        var productId = product.getId();
        return productVariantRepository.findAllByProductIdAndStatus(productId,
                ProductVariant.ProductVariantStatus.PUBLISHED)
            .collectList()
            .flatMap(variants -> productDescriptionRepository.findByProductId(productId)
                .map(Optional::of)
                .defaultIfEmpty(Optional.empty())
                .flatMap(description -> productImageRepository.findByProductIdOrderBySortOrderAsc(
                        productId)
                    .collectList()
                    .map(images -> ProductResponse.mapProduct(
                        product,
                        description.orElse(null),
                        images,
                        variants
                    ))));
    }
}
