/*
 * Read-side service that loads subscriptions and enriches them with plan names, customer data and
 * renewal previews. The customer-facing methods check ownership and strip entitlements from what
 * they return. The console methods page over all subscriptions and batch-load customers for each
 * page. Paging happens in memory: every matching row is collected, sorted by a comparator built
 * from the Pageable sort, then skipped and limited. Plan-name and single-customer lookups turn
 * errors into empty values, so a failing lookup leaves a field null instead of failing the whole
 * response.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.Subscription;
import run.halo.app.ecommerce.entity.SubscriptionChange;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.SubscriptionChangeResponse;
import run.halo.app.ecommerce.model.SubscriptionDetailResponse;
import run.halo.app.ecommerce.model.SubscriptionPlanResponse;
import run.halo.app.ecommerce.model.SubscriptionResponse;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.SubscriptionRepository;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.SubscriptionChangeQuoteService;
import run.halo.app.ecommerce.service.SubscriptionChangeService;
import run.halo.app.ecommerce.service.SubscriptionPlanService;
import run.halo.app.ecommerce.service.SubscriptionQueryService;
import run.halo.app.ecommerce.service.UpcomingRenewalFactory;

@Service
public class SubscriptionQueryServiceImpl implements SubscriptionQueryService {

    private final SubscriptionRepository subscriptionRepository;
    private final SubscriptionPlanService planService;
    private final SubscriptionChangeService changeService;
    private final SubscriptionChangeQuoteService quoteService;
    private final OrderRepository orderRepository;
    private final UpcomingRenewalFactory upcomingRenewalFactory;
    private final CustomerService customerService;

    public SubscriptionQueryServiceImpl(
            SubscriptionRepository subscriptionRepository,
            SubscriptionPlanService planService,
            @Lazy SubscriptionChangeService changeService,
            SubscriptionChangeQuoteService quoteService,
            OrderRepository orderRepository,
            UpcomingRenewalFactory upcomingRenewalFactory,
            CustomerService customerService) {
        this.subscriptionRepository = subscriptionRepository;
        this.planService = planService;
        this.changeService = changeService;
        this.quoteService = quoteService;
        this.orderRepository = orderRepository;
        this.upcomingRenewalFactory = upcomingRenewalFactory;
        this.customerService = customerService;
    }

    @Override
    public Mono<SubscriptionResponse> getForCustomer(Long customerId, Long subscriptionId) {
        // findOwned raises not-found for both a missing and a foreign subscription. No customer is
        // attached here, and entitlements are removed after the renewal preview is added.
        return findOwned(customerId, subscriptionId)
                .flatMap(subscription -> toResponseWithUpcomingRenewal(subscription, null))
                .map(SubscriptionResponse::withoutEntitlements);
    }

    @Override
    public Mono<SubscriptionDetailResponse> getDetailForCustomer(Long customerId, Long subscriptionId) {
        return getForCustomer(customerId, subscriptionId)
                .flatMap(subscription -> {
                    // The current plan id is kept so that plan stays visible and selectable even
                    // when it is unpublished or not a valid change target.
                    Long currentPlanId = subscription.planId();
                    // Keeps the product's plans that are published or current, then keeps only the
                    // current one plus the quote service's target ids. Example: plans 1 (current),
                    // 2 and 3 published, 4 draft, with targets {3}, gives [1, 3].
                    Mono<List<SubscriptionPlanResponse>> plans = Mono.zip(planService
                            .listByProductId(subscription.productId())
                            .filter(plan -> isCustomerVisiblePlan(plan, currentPlanId))
                            .collectList(),
                            quoteService.changeableTargetPlanIds(
                                    subscription.productId(), currentPlanId,
                                    subscription.quantity().intValue()))
                            .map(tuple -> tuple.getT1().stream()
                                    .filter(plan -> Objects.equals(plan.id(), currentPlanId)
                                            || tuple.getT2().contains(plan.id()))
                                    .toList());
                    // Takes the first PENDING change in listChanges order. It is wrapped in
                    // Optional because Mono.zip completes empty when either source is empty, which
                    // would drop the whole detail response.
                    Mono<Optional<SubscriptionChangeResponse>> pendingChange = changeService
                            .listChanges(subscription.id())
                            .filter(change -> change.status() == SubscriptionChange.Status.PENDING)
                            .next()
                            .map(Optional::of)
                            .defaultIfEmpty(Optional.empty());
                    return Mono.zip(plans, pendingChange)
                            .flatMap(tuple -> {
                                // The pending change is exposed without its order id or
                                // entitlements. The order is reported separately, and only while
                                // it is unpaid.
                                SubscriptionChangeResponse pending = tuple.getT2().orElse(null);
                                return resolveUnpaidRelatedOrder(pending)
                                        .map(unpaid -> new SubscriptionDetailResponse(
                                                subscription,
                                                tuple.getT1(),
                                                pending == null
                                                        ? null
                                                        : pending.withoutOrderId()
                                                        .withoutEntitlements(),
                                                unpaid.orElse(null)));
                            });
                });
    }

    @Override
    public Mono<Page<SubscriptionResponse>> listForCustomer(
            Long customerId, Subscription.Status status, Pageable pageable) {
        // No customer map is passed, so no customer is attached. Entitlements are stripped after
        // conversion, and the original pageable and total are kept.
        return pageSubscriptions(customerId, null, status, pageable)
                .flatMap(page -> toResponsePage(page, Map.of()))
                .map(page -> new PageImpl<>(
                        page.getContent().stream()
                                .map(SubscriptionResponse::withoutEntitlements)
                                .toList(),
                        page.getPageable(),
                        page.getTotalElements()));
    }

    @Override
    public Mono<SubscriptionResponse> getByCustomerAndProduct(Long customerId, Long productId) {
        // Returns the single subscription chosen by Subscription.pickCurrent, without a renewal
        // preview. Completes empty when the customer has none for the product.
        return currentByCustomerAndProduct(customerId, productId).flatMap(this::toResponse);
    }

    @Override
    public Mono<List<SubscriptionResponse>> listByCustomerAndProduct(Long customerId, Long productId) {
        // Live subscriptions come first, because the Boolean order (false before true) is
        // reversed, and each group is ordered by id descending. concatMap keeps this order while
        // plan names are resolved.
        return subscriptionRepository.findByCustomerIdAndProductId(customerId, productId)
                .sort(Comparator
                        .comparing(Subscription::isLive)
                        .reversed()
                        .thenComparing(Subscription::getId, Comparator.reverseOrder()))
                .concatMap(this::toResponse)
                .map(SubscriptionResponse::withoutEntitlements)
                .collectList();
    }

    @Override
    public Mono<SubscriptionResponse> get(Long subscriptionId) {
        // Console lookup with no ownership check. It attaches the customer when one can be
        // resolved and adds the renewal preview, keeping entitlements.
        return subscriptionRepository.findById(subscriptionId)
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.subscription.notFound",
                        new Object[]{subscriptionId},
                        "Subscription not found: " + subscriptionId)))
                .flatMap(subscription -> resolveCustomer(subscription.getCustomerId())
                        .flatMap(customer -> toResponseWithUpcomingRenewal(subscription, customer.orElse(null))));
    }

    @Override
    public Mono<Map<String, Object>> getEffectiveEntitlements(Long customerId, Long productId) {
        // Only a live current subscription contributes. A missing, non-live or data-less
        // subscription yields an empty map instead of an empty Mono.
        return currentByCustomerAndProduct(customerId, productId)
                .filter(Subscription::isLive)
                .map(s -> {
                    var joined = s.getEffectiveEntitlements();
                    return (joined != null && joined.getData() != null)
                            ? joined.getData()
                            : Map.<String, Object>of();
                })
                .defaultIfEmpty(Map.of());
    }

    @Override
    public Mono<Page<SubscriptionResponse>> list(
            Long customerId, Long productId, Subscription.Status status, Pageable pageable) {
        // Console listing: the same in-memory paging, but each page's customers are loaded in one
        // batch.
        return pageSubscriptions(customerId, productId, status, pageable)
                .flatMap(this::toConsoleResponsePage);
    }

    /**
     * Null filters mean no filtering. A null customerId reads every subscription. The total is the
     * filtered count, so with 25 matches, page index 2 and size 10 give offset 20, five items and
     * a total of 25.
     */
    private Mono<Page<Subscription>> pageSubscriptions(
            @Nullable Long customerId,
            @Nullable Long productId,
            Subscription.@Nullable Status status,
            Pageable pageable) {
        Flux<Subscription> source = customerId != null
                ? subscriptionRepository.findByCustomerId(customerId)
                : subscriptionRepository.findAll();
        return source
                .filter(s -> productId == null || s.getProductId().equals(productId))
                .filter(s -> status == null || s.getStatus() == status)
                .collectList()
                .map(all -> {
                    var sorted = all.stream()
                            .sorted(subscriptionComparator(pageable.getSort()))
                            .toList();
                    var page = sorted.stream()
                            .skip(pageable.getOffset())
                            .limit(pageable.getPageSize())
                            .toList();
                    return new PageImpl<>(page, pageable, sorted.size());
                });
    }

    /**
     * Distinct non-null customer ids are collected so the customer service is called once per page
     * and skipped for an empty page. A subscription whose customer is not returned gets a null
     * customer.
     */
    private Mono<Page<SubscriptionResponse>> toConsoleResponsePage(Page<Subscription> page) {
        var customerIds = page.getContent().stream()
                .map(Subscription::getCustomerId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Mono<Map<Long, CustomerResponse>> customers = customerIds.isEmpty()
                ? Mono.just(Map.of())
                : customerService.findAllByIds(customerIds)
                        .map(CustomerResponse::toResponse)
                        .collectMap(CustomerResponse::id);
        return customers.flatMap(map -> toResponsePage(page, map));
    }

    /**
     * concatMap converts one subscription at a time, so the response list keeps the sorted page
     * order.
     */
    private Mono<Page<SubscriptionResponse>> toResponsePage(
            Page<Subscription> page, Map<Long, CustomerResponse> customers) {
        return Flux.fromIterable(page.getContent())
                .concatMap(s -> toResponse(s, customers.get(s.getCustomerId())))
                .collectList()
                .map(list -> new PageImpl<>(list, page.getPageable(), page.getTotalElements()));
    }

    /**
     * Chains one comparator per recognised sort property, in request order, and skips unknown
     * properties. When nothing usable remains, it falls back to id descending. Example:
     * "createdAt,desc" then "title" sorts by createdAt descending only.
     */
    private static Comparator<Subscription> subscriptionComparator(Sort sort) {
        Comparator<Subscription> comparator = null;
        if (sort != null && sort.isSorted()) {
            for (Sort.Order order : sort) {
                var next = propertyComparator(order.getProperty());
                if (next == null) {
                    continue;
                }
                if (order.isDescending()) {
                    next = next.reversed();
                }
                comparator = comparator == null
                        ? next
                        : comparator.thenComparing(next);
            }
        }
        return comparator != null
                ? comparator
                : Comparator.comparing(Subscription::getId).reversed();
    }

    @Nullable
    private static Comparator<Subscription> propertyComparator(String property) {
        // Only id and createdAt are sortable. Nulls sort last in ascending order, but descending
        // reverses the whole comparator, so nulls then come first.
        return switch (property) {
            case "id" -> Comparator.comparing(
                    Subscription::getId, Comparator.nullsLast(Comparator.naturalOrder()));
            case "createdAt" -> Comparator.comparing(
                    Subscription::getCreatedAt, Comparator.nullsLast(Comparator.naturalOrder()));
            default -> null;
        };
    }

    /**
     * Yields empty when there is no pending change, no order id, no stored order, or an order
     * already PAID. Otherwise it pairs the order code with the change type's enum name.
     */
    private Mono<Optional<SubscriptionDetailResponse.UnpaidRelatedOrder>> resolveUnpaidRelatedOrder(
            @Nullable SubscriptionChangeResponse pendingChange) {
        if (pendingChange == null || pendingChange.orderId() == null) {
            return Mono.just(Optional.empty());
        }
        return orderRepository.findById(pendingChange.orderId())
                .filter(order -> order.getPaymentStatus() != Order.OrderPaymentStatus.PAID)
                .map(order -> Optional.of(new SubscriptionDetailResponse.UnpaidRelatedOrder(
                        order.getOrderCode(),
                        pendingChange.type().name())))
                .defaultIfEmpty(Optional.empty());
    }

    /**
     * All of the customer's subscriptions for the product are collected before pickCurrent chooses
     * one. A null pick becomes an empty Mono.
     */
    private Mono<Subscription> currentByCustomerAndProduct(Long customerId, Long productId) {
        return subscriptionRepository.findByCustomerIdAndProductId(customerId, productId)
                .collectList()
                .flatMap(list -> Mono.justOrEmpty(Subscription.pickCurrent(list)));
    }

    /**
     * A foreign subscription gets the same error as a missing one, so callers cannot tell whether
     * another customer's subscription id exists.
     */
    private Mono<Subscription> findOwned(Long customerId, Long subscriptionId) {
        return subscriptionRepository.findById(subscriptionId)
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.subscription.notFound",
                        new Object[]{subscriptionId},
                        "Subscription not found: " + subscriptionId)))
                .filter(subscription -> subscription.getCustomerId().equals(customerId))
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.subscription.notFound",
                        new Object[]{subscriptionId},
                        "Subscription not found: " + subscriptionId)));
    }

    /**
     * The renewal preview is optional: when the factory emits nothing, the plain response passes
     * through unchanged.
     */
    private Mono<SubscriptionResponse> toResponseWithUpcomingRenewal(
            Subscription subscription, @Nullable CustomerResponse customer) {
        return toResponse(subscription, customer)
                .flatMap(r -> upcomingRenewalFactory.resolve(subscription)
                        .map(r::withUpcomingRenewal)
                        .defaultIfEmpty(r));
    }

    private Mono<SubscriptionResponse> toResponse(Subscription subscription) {
        return toResponse(subscription, null);
    }

    /**
     * The plan name is null when the subscription has no plan or the plan lookup fails or is
     * empty. The title is taken from the subscription itself.
     */
    private Mono<SubscriptionResponse> toResponse(
            Subscription subscription, @Nullable CustomerResponse customer) {
        return resolvePlanName(subscription.getPlanId())
                .map(planName -> SubscriptionResponse.from(
                                subscription, subscription.getTitle(), planName.orElse(null))
                        .withCustomer(customer));
    }

    /**
     * Absence and lookup errors both become Optional.empty, so a customer-service failure never
     * fails the subscription lookup.
     */
    private Mono<Optional<CustomerResponse>> resolveCustomer(@Nullable Long customerId) {
        if (customerId == null) {
            return Mono.just(Optional.empty());
        }
        return customerService.findById(customerId)
                .<CustomerResponse>map(CustomerResponse::toResponse)
                .map(Optional::ofNullable)
                .onErrorResume(ex -> Mono.just(Optional.empty()))
                .defaultIfEmpty(Optional.empty());
    }

    /**
     * Errors from planService.get are swallowed the same way, for example a plan deleted after the
     * subscription was created.
     */
    private Mono<Optional<String>> resolvePlanName(@Nullable Long planId) {
        if (planId == null) {
            return Mono.just(Optional.empty());
        }
        return planService.get(planId)
                .map(SubscriptionPlanResponse::name)
                .map(Optional::ofNullable)
                .onErrorResume(ex -> Mono.just(Optional.empty()))
                .defaultIfEmpty(Optional.empty());
    }

    /**
     * Unpublished plans are hidden from customers unless the plan is the one they are currently
     * on.
     */
    private boolean isCustomerVisiblePlan(SubscriptionPlanResponse plan,
            @Nullable Long currentPlanId) {
        return plan.variantStatus() == ProductVariant.ProductVariantStatus.PUBLISHED
                || Objects.equals(plan.id(), currentPlanId);
    }
}
