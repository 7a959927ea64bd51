/*
 * Serves the admin side of order management over reactive R2DBC: loading one order or a filtered
 * page of orders with items, customer, discount, coupon usage and linked subscriptions; creating
 * an order for a customer with optional stock deduction and subscription trial pricing; and
 * marking orders paid, cancelling them or soft-deleting them. Reads build their lookups in
 * parallel and join them with Mono.zip before OrderViewMapper builds the response. Each status
 * change re-checks the expected status inside a conditional UPDATE and turns zero affected rows
 * into a BadRequestException, so a concurrent change fails instead of being overwritten. Cancel,
 * mark-paid and delete run their writes, timeline entries and events under the shared
 * TransactionalOperator; creation wraps stock deduction, inserts and its event, then records its
 * timeline entry afterwards.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.core.query.Update;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.util.function.Tuple2;
import reactor.util.retry.Retry;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.CouponUsage;
import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.Order.OrderFulfillmentStatus;
import run.halo.app.ecommerce.entity.Order.OrderPaymentStatus;
import run.halo.app.ecommerce.entity.Order.OrderStatus;
import run.halo.app.ecommerce.entity.Order.RefundStatus;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.entity.PaymentSession.PaymentSessionStatus;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.Product.ProductStatus;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.ProductVariant.ProductVariantStatus;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderCreatedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.AdminOrderCreateItem;
import run.halo.app.ecommerce.model.AdminOrderCreateRequest;
import run.halo.app.ecommerce.model.AdminOrderQuery;
import run.halo.app.ecommerce.model.AdminOrderResponse;
import run.halo.app.ecommerce.model.AdminSubscriptionLineResponse;
import run.halo.app.ecommerce.model.CouponDetail;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.DiscountResponse;
import run.halo.app.ecommerce.repository.CouponRepository;
import run.halo.app.ecommerce.repository.CouponUsageRepository;
import run.halo.app.ecommerce.repository.CustomerCouponRepository;
import run.halo.app.ecommerce.repository.CustomerRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.AdminOrderService;
import run.halo.app.ecommerce.service.CouponService;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.DiscountService;
import run.halo.app.ecommerce.service.OrderCodeGenerator;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.SalesChannelResolver;
import run.halo.app.ecommerce.service.SubscriptionLineQuoteService;
import run.halo.app.ecommerce.service.mapper.OrderViewMapper;
import run.halo.app.infra.exception.NotFoundException;

/**
 * Dependencies arrive through the Lombok-generated constructor, which covers only the final
 * fields; clock is not final, so it keeps its default unless setClock replaces it.
 */
@Slf4j
@Service
@RequiredArgsConstructor
class AdminOrderServiceImpl implements AdminOrderService {
    private final OrderRepository orderRepository;
    private final OrderItemRepository orderItemRepository;
    private final ProductVariantRepository productVariantRepository;
    /**
     * Wraps each multi-step write chain so that every step inside it commits or rolls back
     * together.
     */
    private final TransactionalOperator tx;
    /**
     * Used where queries are built at run time: filtered paging, counting, and conditional UPDATEs
     * whose WHERE clause re-checks the current status.
     */
    private final R2dbcEntityTemplate entityTemplate;
    private final CustomerService customerService;
    private final OrderTimelineService orderTimelineService;
    /**
     * Events are published at the end of chains that run under tx, after the writes they describe
     * have completed in that chain.
     */
    private final TransactionalEventPublisher eventPublisher;
    private final DiscountService discountService;
    private final CouponService couponService;
    private final CouponUsageRepository couponUsageRepository;
    private final CustomerCouponRepository customerCouponRepository;
    private final CouponRepository couponRepository;
    private final CustomerRepository customerRepository;
    private final ProductRepository productRepository;
    private final SalesChannelResolver salesChannelResolver;
    private final OrderCodeGenerator orderCodeGenerator;
    private final SubscriptionOrderItemAnnotator subscriptionOrderItemAnnotator;
    private final OrderSubscriptionLinker orderSubscriptionLinker;
    private final SubscriptionLineQuoteService subscriptionLineQuoteService;
    private final SubscriptionPlanRepository subscriptionPlanRepository;

    /**
     * Source of the current time for order expiry, soft-delete stamps and the payment-session
     * expiry check; setClock lets a fixed clock be injected.
     */
    private Clock clock = Clock.systemDefaultZone();

    @Override
    public Mono<AdminOrderResponse> getOrderById(Long id) {
        // A soft-deleted order (deletedAt set) is reported as not found, the same as a missing id.
        return orderRepository.findById(id)
            .filter(order -> order.getDeletedAt() == null)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.order.notFound",
                new Object[] {id},
                "Order not found")))
            .flatMap(order -> {
                // The five lookups below are only assembled here; Mono.zip subscribes to them
                // together, so they run in parallel.
                var items = orderItemRepository.findAllByOrderId(order.getId()).collectList();
                // A missing customer is wrapped as Optional.empty so zip still emits; a plain
                // empty Mono would make the whole zip complete empty.
                var customer = getCustomer(order.getCustomerId())
                    .map(Optional::of)
                    .defaultIfEmpty(Optional.empty());
                // A failing discount lookup is swallowed and treated as no discount, so a
                // discount-service error does not fail the order view.
                var discount = discountService.getDiscountForOrder(order.getId())
                    .map(Optional::of)
                    .onErrorResume(e -> Mono.just(Optional.empty()))
                    .defaultIfEmpty(Optional.empty());
                // Emits a value even when the order has no coupon usage, so it cannot empty the
                // zip.
                var coupons = loadCouponDetails(order.getId());
                var subscriptions = orderSubscriptionLinker.listByOrderId(order.getId());
                // The item list goes through the subscription annotator first, and the annotated
                // items, not the raw ones, go into the response.
                return Mono.zip(items, customer, discount, coupons, subscriptions)
                    .flatMap(tuple -> subscriptionOrderItemAnnotator.annotate(tuple.getT1())
                        .map(annotatedItems -> OrderViewMapper.toAdminOrderResponse(
                            order,
                            annotatedItems,
                            tuple.getT2().orElse(null),
                            tuple.getT3().orElse(null),
                            tuple.getT4().couponDiscountAmount(),
                            tuple.getT4().appliedCoupons(),
                            tuple.getT5()
                        )));
            });
    }

    @Override
    public Mono<Page<AdminOrderResponse>> pageOrders(AdminOrderQuery query,
        Pageable pageable) {
        // When a username filter names no customer, this Mono is empty and the final switchIfEmpty
        // returns an empty page instead of listing every order.
        return resolveCustomerIdFromUsername(query)
            .flatMap(resolvedQuery -> {
                var adminQuery = buildAdminQuery(resolvedQuery);
                // The query built once is used twice: with the pageable for the rows and without
                // it for the total count.
                return entityTemplate.select(adminQuery.with(pageable), Order.class)
                    .collectList()
                    .flatMap(orders -> {
                        Mono<Long> getCount = entityTemplate.count(adminQuery, Order.class);
                        // getPage subscribes to the count query only when the fetched rows cannot
                        // already settle the total, e.g. a first page holding fewer rows than the
                        // page size.
                        return ReactivePageableExecutionUtils.getPage(orders, pageable, getCount);
                    })
                    .flatMap(page -> {
                        // With no orders there is nothing to enrich, so the lookup batch below is
                        // skipped and the empty page is mapped as is.
                        if (page.isEmpty()) {
                            return Mono.just(page.map(
                                order -> OrderViewMapper.toAdminOrderResponse(order, List.of(),
                                    null)
                            ));
                        }
                        // Ids are collected into sets so that an id shared by several orders on
                        // the page is looked up once.
                        var orderIds = page.stream()
                            .map(Order::getId)
                            .collect(Collectors.toSet());
                        var customerIds = page.stream()
                            .map(Order::getCustomerId)
                            .collect(Collectors.toSet());

                        // Each batch falls back to an empty map when its id set is empty, so no IN
                        // query is issued with no values.
                        var orderItemsMap = orderIds.isEmpty()
                            ? Mono.just(Map.<Long, Collection<OrderItem>>of())
                            : orderItemRepository.findAllByOrderIdIn(orderIds)
                            .collectMultimap(OrderItem::getOrderId);

                        var customerMap = customerIds.isEmpty()
                            ? Mono.just(Map.<Long, CustomerResponse>of())
                            : listCustomers(customerIds)
                            .collectMap(CustomerResponse::id);

                        // Discounts are fetched one order at a time; an order whose lookup fails
                        // or is empty gets no entry, so the mapper receives null for it.
                        var discountMap = orderIds.isEmpty()
                            ? Mono.just(Map.<Long, DiscountResponse>of())
                            : Flux.fromIterable(orderIds)
                            .flatMap(orderId -> discountService.getDiscountForOrder(orderId)
                                .map(d -> Map.entry(orderId, d))
                                .onErrorResume(e -> Mono.empty()))
                            .collectMap(Map.Entry::getKey, Map.Entry::getValue);

                        // loadCouponDetails emits for each order, with null fields when there are
                        // no usages, so every page order gets an entry here.
                        var couponMap = orderIds.isEmpty()
                            ? Mono.just(Map.<Long, CouponData>of())
                            : Flux.fromIterable(orderIds)
                            .flatMap(orderId -> loadCouponDetails(orderId)
                                .map(data -> Map.entry(orderId, data)))
                            .collectMap(Map.Entry::getKey, Map.Entry::getValue);

                        var subscriptionMap = orderSubscriptionLinker.listByOrderIds(orderIds);

                        // All five batches run in parallel; the first element maps each order id
                        // to its items grouped by OrderItem.getOrderId.
                        return Mono.zip(orderItemsMap, customerMap, discountMap, couponMap,
                                subscriptionMap)
                            .flatMap(tuple -> {
                                var couponDataMap = tuple.getT4();
                                var orderToSubscriptions = tuple.getT5();
                                var allItems = tuple.getT1()
                                    .values()
                                    .stream()
                                    .flatMap(Collection::stream)
                                    .toList();
                                // Annotation runs once over every item on the page; the value it
                                // emits is ignored and each order takes its items from the grouped
                                // map.
                                return subscriptionOrderItemAnnotator.annotate(allItems)
                                    .map(ignored -> page.map(order -> {
                                        var couponData = couponDataMap.get(order.getId());
                                        return OrderViewMapper.toAdminOrderResponse(
                                            order,
                                            tuple.getT1()
                                                .getOrDefault(order.getId(), List.of()),
                                            tuple.getT2().get(order.getCustomerId()),
                                            tuple.getT3().get(order.getId()),
                                            couponData != null ? couponData.couponDiscountAmount()
                                                : null,
                                            couponData != null ? couponData.appliedCoupons()
                                                : null,
                                            orderToSubscriptions.getOrDefault(order.getId(),
                                                List.of())
                                        );
                                    }));
                            });
                    });
            })
            .switchIfEmpty(Mono.fromSupplier(() -> Page.empty(pageable)));
    }

    /**
     * Both fields are null when an order has no coupon usage at all, and the mapper receives them
     * as they are.
     */
    private record CouponData(
        @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons
    ) {
    }

    /**
     * Sums the discounts over all usage rows of the order and resolves each usage to its coupon
     * name through the customer-coupon row.
     */
    private Mono<CouponData> loadCouponDetails(Long orderId) {
        return couponUsageRepository.findByOrderId(orderId)
            .collectList()
            .filter(usages -> !usages.isEmpty())
            .flatMap(usages -> {
                // Null amounts are skipped in the sum; e.g. usages of 5.00, null and 3.00 give
                // 8.00.
                var couponDiscountAmount = usages.stream()
                    .map(CouponUsage::getDiscountAmount)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                // A usage whose customer-coupon or coupon row is missing drops out of the detail
                // list but still counts in the sum above; flatMap does not keep usage order.
                return Flux.fromIterable(usages)
                    .flatMap(usage -> customerCouponRepository.findById(usage.getCustomerCouponId())
                        .flatMap(cc -> couponRepository.findById(cc.getCouponId())
                            .map(coupon -> CouponDetail.builder()
                                .customerCouponId(usage.getCustomerCouponId())
                                .couponName(coupon.getName())
                                .discountAmount(usage.getDiscountAmount())
                                .build())))
                    .collectList()
                    .map(details -> new CouponData(couponDiscountAmount, details));
            })
            .defaultIfEmpty(new CouponData(null, null));
    }

    @Override
    public Mono<AdminOrderResponse> createOrder(AdminOrderCreateRequest request) {
        // Duplicate variant lines are rejected; the caller must send one line per variant.
        var username = request.username();
        // This check must come first: Collectors.toMap below throws IllegalStateException on a
        // repeated key, so duplicates become a readable BadRequestException before that point.
        var duplicateVariantId = duplicateVariantId(request.items());
        if (duplicateVariantId != null) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.order.duplicateProductVariants",
                new Object[]{duplicateVariantId},
                "Product variant " + duplicateVariantId + " appears more than once; "
                    + "send one line with the total quantity instead"
            ));
        }
        // Keyed by variant id; the key set drives the variant lookup and each entry's quantity
        // drives stock deduction.
        var itemMap = request.items().stream()
            .collect(Collectors.toMap(
                AdminOrderCreateItem::productVariantId,
                Function.identity()
            ));
        // A null flag counts as false, so stock is deducted only when the request asks for it
        // explicitly.
        var trackInventory = Boolean.TRUE.equals(request.trackInventory());
        // The customer is created for the user if needed and must be active before the default
        // channel is looked up.
        return customerService.ensureCustomerByUserId(username)
            .flatMap(customer -> customerService.requireActive(customer.getId()))
            .flatMap(customer -> salesChannelResolver.getDefaultChannel()
                .zipWith(Mono.just(customer)))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.salesChannel.defaultNotFound",
                null,
                "Default sales channel not found. Please ensure at least one sales channel is configured."
            )))
            .flatMap(tuple -> {
                var defaultChannel = tuple.getT1();
                var customer = tuple.getT2();
                // fetchPublishedProductVariants fails unless every requested variant exists and is
                // published, so variantMap holds one entry per request line.
                return Mono.defer(() -> fetchPublishedProductVariants(itemMap.keySet()))
                    .flatMap(variantMap -> {
                        var productIds = variantMap.values().stream()
                            .map(ProductVariant::getProductId)
                            .collect(Collectors.toSet());
                        // Product lookup and subscription quoting run in parallel; the channel,
                        // customer and variants already known are carried along as plain values.
                        return Mono.zip(
                            fetchPublishedProducts(productIds),
                            Mono.just(variantMap),
                            Mono.just(defaultChannel),
                            Mono.just(customer),
                            resolveOrderLines(customer.getId(), request.items())
                        );
                    });
            })
            .flatMap(tuple -> {
                var productMap = tuple.getT1();
                var variantMap = tuple.getT2();
                var defaultChannel = tuple.getT3();
                var customer = tuple.getT4();
                var lines = tuple.getT5();
                // The order total is summed from resolved lines, so a trial line contributes the
                // trial unit price rather than the custom price.
                var payableAmount = payableAmount(lines.values());

                // Even when the request tracks inventory, deductStocks skips variants whose own
                // trackInventory flag is not true.
                var deductStocks = trackInventory
                    ? deductStocks(itemMap, variantMap)
                    : Mono.<Void>empty();
                // Nothing here runs until it is subscribed inside the transactional block below;
                // the created event waits until the order and its items are saved.
                Mono<Tuple2<List<OrderItem>, Order>> createOrderTx =
                    createOrder(request, customer.getId(), defaultChannel.getId(), payableAmount)
                        .flatMap(order -> createOrderItems(order, lines, variantMap, productMap,
                                trackInventory)
                            .collectList()
                            .zipWith(Mono.just(order)))
                        .delayUntil(tuple2 -> eventPublisher.publishEvent(
                            source -> new OrderCreatedEvent(source, tuple2.getT2().getId())
                        ));

                // Stock is deducted first, inside the same transaction as the order and item
                // inserts plus the created event. An insufficient-stock error therefore stops the
                // flow before any order row is written, and a later failure rolls back deductions.
                return deductStocks.then(createOrderTx).as(tx::transactional);
            })
            .flatMap(tuple -> {
                // The timeline entry is recorded after the transactional block has completed, so
                // it is not part of that transaction.
                var orderItems = tuple.getT1();
                var order = tuple.getT2();
                return orderTimelineService.recordEvent(
                        order.getId(),
                        "ORDER_ADMIN_CREATED",
                        "ORDER",
                        null,
                        null,
                        "管理员创建订单",
                        Map.of("orderCode", order.getOrderCode()),
                        null
                    )
                    .then(Mono.just(tuple));
            })
            .map(tuple -> {
                var orderItems = tuple.getT1();
                var order = tuple.getT2();
                // The creation response carries the saved items but no customer details.
                return OrderViewMapper.toAdminOrderResponse(order, orderItems, (CustomerResponse) null);
            });
    }

    @Override
    public Mono<AdminSubscriptionLineResponse> previewSubscriptionLine(
        String username,
        Long productVariantId
    ) {
        // An unknown username is not an error: the quote is requested with a null customer id; a
        // variant with no subscription quote ends in a NotFoundException.
        return customerRepository.findByUserId(username)
            .map(Customer::getId)
            .map(Optional::of)
            .defaultIfEmpty(Optional.empty())
            .flatMap(customerId -> subscriptionLineQuoteService.quote(
                    customerId.orElse(null),
                    productVariantId
                )
                .switchIfEmpty(Mono.error(() -> subscriptionPlanNotFound(productVariantId)))
                .flatMap(this::toSubscriptionLineResponse));
    }

    /**
     * Returns the first id seen twice, in request order; e.g. ids [7, 9, 7] give 7, and [7, 9]
     * give null.
     */
    private static @Nullable Long duplicateVariantId(List<AdminOrderCreateItem> items) {
        var seen = new LinkedHashSet<Long>();
        for (var item : items) {
            if (!seen.add(item.productVariantId())) {
                return item.productVariantId();
            }
        }
        return null;
    }

    private Mono<Map<Long, AdminOrderLine>> resolveOrderLines(
        Long customerId,
        List<AdminOrderCreateItem> items
    ) {
        // concatMap quotes the items one at a time in request order; ids are unique after the
        // duplicate check, so collectMap loses no entry. A variant with no subscription quote
        // becomes a plain line at the caller's custom price with no fee type.
        return Flux.fromIterable(items)
            .concatMap(item -> subscriptionLineQuoteService.quote(customerId,
                    item.productVariantId())
                .flatMap(quote -> resolveSubscriptionLine(item, quote))
                .switchIfEmpty(Mono.fromSupplier(
                    () -> new AdminOrderLine(item, item.customPrice(), null)
                ))
                .map(line -> Map.entry(item.productVariantId(), line)))
            .collectMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    /**
     * Used only for variants that have a subscription quote; the quantity limits are checked
     * before the trial choice.
     */
    private Mono<AdminOrderLine> resolveSubscriptionLine(
        AdminOrderCreateItem item,
        SubscriptionLineQuoteService.SubscriptionLineQuote quote
    ) {
        // A missing quantity counts as 0, so it fails any plan whose minimum is at least 1.
        var quantity = item.quantity() == null ? 0 : item.quantity();
        var planName = planDisplayName(quote);
        // Both bounds are inclusive; with min 1 and max 5, quantity 5 passes and 6 is rejected.
        if (quantity < quote.minQuantity() || quantity > quote.maxQuantity()) {
            return Mono.error(new BadRequestException(
                "problemDetail.ecommerce.subscription.plan.quantityOutOfRange",
                new Object[]{planName, quote.minQuantity(), quote.maxQuantity()},
                "The quantity of \"" + planName + "\" must be between "
                    + quote.minQuantity() + " and " + quote.maxQuantity()
            ));
        }
        // A trial must be both requested and allowed by the quote; it replaces the custom price
        // with the quote's trial unit price and marks the line TRIAL.
        if (Boolean.TRUE.equals(item.subscriptionTrial())) {
            if (!quote.trialEligible()) {
                return Mono.error(new BadRequestException(
                    "problemDetail.ecommerce.subscription.trialNotAllowed",
                    new Object[]{planName},
                    "Trial is not available for plan \"" + planName + "\" and this customer"
                ));
            }
            return Mono.just(new AdminOrderLine(item, quote.trialUnitPrice(), "TRIAL"));
        }
        // Without a trial request a subscription line is priced like any other line, at the custom
        // price.
        return Mono.just(new AdminOrderLine(item, item.customPrice(), null));
    }

    private static BigDecimal payableAmount(Collection<AdminOrderLine> lines) {
        // Sums unit price times quantity over all lines; e.g. 19.90 × 3 plus 5.00 × 1 gives 64.70.
        return lines.stream()
            .map(line -> line.unitPrice()
                .multiply(BigDecimal.valueOf(line.item().quantity())))
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Mono<AdminSubscriptionLineResponse> toSubscriptionLineResponse(
        SubscriptionLineQuoteService.SubscriptionLineQuote quote
    ) {
        // When the quote has no active subscription, no plan lookup is made and the active part of
        // the response is null.
        var active = quote.activeSubscription();
        // A missing plan row or a null plan name yields an empty string rather than an empty Mono,
        // so the response is still built.
        var activePlanName = active == null
            ? Mono.just("")
            : subscriptionPlanRepository.findById(active.getPlanId())
                .map(plan -> Optional.ofNullable(plan.getName()).orElse(""))
                .defaultIfEmpty("");
        // listPrice is the quote's standard unit price, while trialPrice and trialDays come
        // straight from the plan.
        return activePlanName.map(name -> AdminSubscriptionLineResponse.builder()
            .productVariantId(quote.variant().getId())
            .productId(quote.plan().getProductId())
            .planId(quote.plan().getId())
            .planName(quote.plan().getName())
            .billingMode(quote.plan().getBillingMode())
            .billingPeriod(quote.plan().getBillingPeriod())
            .periodCount(quote.plan().getPeriodCount())
            .listPrice(quote.standardUnitPrice())
            .trialPrice(quote.plan().getTrialPrice())
            .trialDays(quote.plan().getTrialDays())
            .trialEligible(quote.trialEligible())
            .payableUnitPrice(quote.payableUnitPrice())
            .minQuantity(quote.minQuantity())
            .maxQuantity(quote.maxQuantity())
            .activeSubscription(active == null ? null
                : new AdminSubscriptionLineResponse.ActiveSubscription(
                    active.getId(),
                    name,
                    active.getQuantity(),
                    active.getStatus()))
            .build());
    }

    private static String planDisplayName(
        SubscriptionLineQuoteService.SubscriptionLineQuote quote
    ) {
        // A plan with no name is shown by id, e.g. plan 42 becomes "#42".
        return Optional.ofNullable(quote.plan().getName())
            .orElse("#" + quote.plan().getId());
    }

    private static run.halo.app.infra.exception.NotFoundException subscriptionPlanNotFound(
        Long productVariantId
    ) {
        return new run.halo.app.infra.exception.NotFoundException(
            "problemDetail.ecommerce.subscription.plan.notFound",
            new Object[]{productVariantId},
            "Subscription plan not found for product variant: " + productVariantId
        );
    }

    @Override
    public Mono<Void> markOrderAsPaid(Long id) {
        // OPEN status is not checked here; the conditional update in completeManualPayment
        // requires it, so an order with pending payment that is not OPEN fails there with
        // failedToUpdateStatus. An order without items is rejected before any write.
        return orderRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.order.notFound",
                new Object[] {id},
                "Order not found")
            ))
            .filter(o -> OrderPaymentStatus.PENDING.equals(o.getPaymentStatus())
                || OrderPaymentStatus.AUTHORIZING.equals(o.getPaymentStatus()))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.onlyPendingPaymentCanBeMarkedPaid",
                null,
                "Only pending payment orders can be marked as paid")))
            .flatMap(order -> orderItemRepository.findAllByOrderId(order.getId())
                .collectList()
                .filter(Predicate.not(Collection::isEmpty))
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.order.noItems",
                    null,
                    "Order has no items")))
                .flatMap(items -> completeManualPayment(order)));
    }

    @Override
    public Mono<Void> cancelOrder(Long id) {
        // Only an OPEN order whose payment is still PENDING or AUTHORIZING can be cancelled; the
        // same condition is repeated in the UPDATE below.
        return orderRepository.findById(id)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.order.notFound",
                new Object[] {id},
                "Order not found")))
            .filter(order -> OrderStatus.OPEN.equals(order.getStatus())
                && (OrderPaymentStatus.PENDING.equals(order.getPaymentStatus())
                || OrderPaymentStatus.AUTHORIZING.equals(order.getPaymentStatus())))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.onlyUnpaidCanBeCancelled",
                null,
                "Only unpaid orders can be cancelled")))
            .flatMap(order -> {
                // Captured before any write so the timeline records the payment status the order
                // had when read.
                var previousPaymentStatus = order.getPaymentStatus();

                // Matching on status and payment status makes the update conditional: if another
                // request paid or cancelled the order in between, zero rows change and the whole
                // cancellation fails.
                var updateOrder = entityTemplate.update(Order.class)
                    .matching(Query.query(Criteria.where("id").is(order.getId())
                        .and("status").is(OrderStatus.OPEN)
                        .and("paymentStatus").in(List.of(
                            OrderPaymentStatus.PENDING,
                            OrderPaymentStatus.AUTHORIZING
                        ))))
                    .apply(Update.update("paymentStatus", OrderPaymentStatus.CANCELLED)
                        .set("status", OrderStatus.CANCELLED))
                    .filter(affectedRows -> affectedRows > 0)
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.order.failedToUpdateStatus",
                        null,
                        "Failed to update order status, it may have been changed")))
                    .then();

                // Open payment sessions of the order are cancelled in the same transaction as the
                // order.
                var cancelSessions = cancelOpenPaymentSessions(order.getId());

                // Only items whose stock was deducted when the order was created go back to stock.
                var restoreStocks = orderItemRepository.findAllByOrderId(order.getId())
                    .filter(OrderItem::stockDeducted)
                    .flatMap(item -> productVariantRepository.restoreStock(
                        item.getProductVariantId(),
                        item.getQuantity()
                    ))
                    .then();

                // A failure to give back discount usage is logged and swallowed, so it does not
                // roll back the cancellation.
                var restoreDiscount = discountService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore discount for admin-cancelled order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                // Coupon usage is restored the same way: an error is logged and ignored.
                var restoreCoupons = couponService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore coupons for admin-cancelled order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                // Records the move from the captured payment status to CANCELLED.
                var timeline = orderTimelineService.recordEvent(
                    order.getId(),
                    "ORDER_CANCELLED",
                    "ORDER",
                    previousPaymentStatus.name(),
                    OrderPaymentStatus.CANCELLED.name(),
                    "Order cancelled by admin",
                    Map.of("orderCode", order.getOrderCode()),
                    null
                );

                // Mono.when subscribes to all six steps at once; an error from the update,
                // session, stock or timeline step fails the chain and tx rolls everything back,
                // and the cancelled event is published only after all of them complete.
                return Mono.when(
                        updateOrder,
                        cancelSessions,
                        restoreStocks,
                        restoreDiscount,
                        restoreCoupons,
                        timeline)
                    .then(eventPublisher.publishEvent(
                        source -> new OrderCancelledEvent(source, order.getId())))
                    .as(tx::transactional);
            });
    }

    @Override
    public Mono<Void> deleteOrder(Long id) {
        // Deletion is soft: only deletedAt is set, and an order already soft-deleted is reported
        // as not found.
        return orderRepository.findById(id)
            .filter(order -> order.getDeletedAt() == null)
            .switchIfEmpty(Mono.error(() -> new NotFoundException(
                "problemDetail.ecommerce.order.notFound",
                new Object[] {id},
                "Order not found")))
            .filter(order -> List.of(OrderStatus.CANCELLED, OrderStatus.ARCHIVED)
                .contains(order.getStatus()))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.onlyTerminalCanBeDeleted",
                null,
                "Only cancelled or archived orders can be deleted")))
            .flatMap(order -> {
                // Taken from the injectable clock, so a replaced clock controls the stored
                // timestamp.
                var deletedAt = Instant.now(clock);

                // Re-checks not-deleted and terminal status in the WHERE clause, so a concurrent
                // delete or status change leaves zero rows and raises failedToDelete.
                var updateOrder = entityTemplate.update(Order.class)
                    .matching(Query.query(Criteria.where("id").is(order.getId())
                        .and("deletedAt").isNull()
                        .and("status").in(List.of(OrderStatus.CANCELLED, OrderStatus.ARCHIVED))))
                    .apply(Update.update("deletedAt", deletedAt))
                    .filter(affectedRows -> affectedRows > 0)
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.order.failedToDelete",
                        null,
                        "Failed to delete order, it may have been changed")))
                    .then();

                var timeline = orderTimelineService.recordEvent(
                    order.getId(),
                    "ORDER_DELETED",
                    "ORDER",
                    null,
                    null,
                    "Order deleted by admin",
                    Map.of("orderCode", order.getOrderCode()),
                    null
                );

                // The update and the timeline entry commit or roll back together; no event is
                // published for deletion.
                return Mono.when(updateOrder, timeline)
                    .as(tx::transactional);
            });
    }

    /**
     * Completes manual prepayment without touching fulfillment or refund status.
     */
    private Mono<Void> completeManualPayment(Order order) {
        // Sets paidAmount to the payable amount read earlier; the OPEN and unpaid conditions make
        // a concurrent status change fail the update.
        var updateOrder = entityTemplate.update(Order.class)
            .matching(Query.query(Criteria.where("id").is(order.getId())
                .and("status").is(OrderStatus.OPEN)
                .and("paymentStatus").in(List.of(
                    OrderPaymentStatus.PENDING,
                    OrderPaymentStatus.AUTHORIZING
                ))))
            .apply(Update.update("paymentStatus", OrderPaymentStatus.PAID)
                .set("paidAmount", order.getPayableAmount()))
            .filter(affectedRows -> affectedRows > 0)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.failedToUpdateStatus",
                null,
                "Failed to update order status, it may have been changed")))
            .then();

        // Pending, unexpired payment sessions are cancelled because the order no longer awaits
        // payment.
        var cancelSessions = cancelOpenPaymentSessions(order.getId());
        // The previous status comes from the order as read, which the caller has already limited
        // to PENDING or AUTHORIZING.
        var timeline = orderTimelineService.recordEvent(
            order.getId(),
            "PAYMENT_MARKED_PAID",
            "PAYMENT",
            order.getPaymentStatus().name(),
            OrderPaymentStatus.PAID.name(),
            "Order marked as paid manually",
            Map.of("orderCode", order.getOrderCode()),
            null
        );
        // Same pattern as cancellation: the three steps run together, then the paid event follows,
        // all under one transaction.
        return Mono.when(updateOrder, cancelSessions, timeline)
            .then(eventPublisher.publishEvent(
                source -> new OrderPaidEvent(source, order.getId())
            ))
            .as(tx::transactional);
    }

    private Mono<Void> updatePaymentStatus(
        Long orderId,
        OrderPaymentStatus status,
        List<OrderPaymentStatus> previousStatuses
    ) {
        Assert.notEmpty(previousStatuses, "Previous statuses must not be empty");
        Assert.isTrue(!previousStatuses.contains(status),
            "New status must be different from previous statuses");
        return entityTemplate.update(Order.class)
            .matching(Query.query(Criteria.where("id").is(orderId)
                .and("status").is(OrderStatus.OPEN)
                .and("paymentStatus").in(previousStatuses)))
            .apply(Update.update("paymentStatus", status))
            .filter(affectedRows -> affectedRows > 0)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.failedToUpdateStatus",
                null,
                "Failed to update order status, it may have been changed")))
            .then();
    }

    private Mono<Void> cancelOpenPaymentSessions(Long orderId) {
        // Only PENDING sessions whose expire_at is still after the clock's instant are matched;
        // expired ones are left alone, and matching none is not an error.
        return entityTemplate.update(PaymentSession.class)
            .matching(Query.query(Criteria.where("order_id").is(orderId)
                .and("status").in(List.of(PaymentSessionStatus.PENDING))
                .and("expire_at").greaterThan(clock.instant())))
            .apply(Update.update("status", PaymentSessionStatus.CANCELLED))
            .then();
    }

    /**
     * Package-private hook for replacing the time source.
     */
    void setClock(Clock clock) {
        this.clock = clock;
    }

    private Mono<AdminOrderQuery> resolveCustomerIdFromUsername(AdminOrderQuery query) {
        // Without a username filter the query passes through unchanged.
        if (!StringUtils.hasText(query.username())) {
            return Mono.just(query);
        }
        // A found customer overrides any customerId already in the query; no customer found leaves
        // this Mono empty.
        return customerRepository.findByUserId(query.username())
                .map(customer -> AdminOrderQuery.builder()
                        .keyword(query.keyword())
                        .customerId(customer.getId())
                        .orderCode(query.orderCode())
                        .statuses(query.statuses())
                        .paymentStatuses(query.paymentStatuses())
                        .fulfillmentStatuses(query.fulfillmentStatuses())
                        .refundStatuses(query.refundStatuses())
                        .startDate(query.startDate())
                        .endDate(query.endDate())
                        .username(query.username())
                        .build());
    }

    private Query buildAdminQuery(AdminOrderQuery query) {
        var startDate = query.startDate();
        var endDate = query.endDate();
        // A reversed range is rejected; the exception is thrown inside pageOrders' flatMap and
        // reaches the caller as an error signal.
        if (startDate != null && endDate != null && startDate.isAfter(endDate)) {
            throw invalidDateRange();
        }
        var keyword = query.keyword();
        var criteria = new ArrayList<Criteria>();
        // Soft-deleted orders are always excluded.
        criteria.add(Criteria.where("deletedAt").isNull());
        if (StringUtils.hasText(keyword)) {
            // Only a leading wildcard is added, so this is an ends-with match: keyword 0042
            // matches codes ending in 0042.
            criteria.add(Criteria.where("orderCode").like("%" + keyword));
        }
        if (query.customerId() != null) {
            criteria.add(Criteria.where("customerId").is(query.customerId()));
        }
        if (!CollectionUtils.isEmpty(query.statuses())) {
            criteria.add(Criteria.where("status").in(query.statuses()));
        }
        if (!CollectionUtils.isEmpty(query.paymentStatuses())) {
            criteria.add(Criteria.where("paymentStatus").in(query.paymentStatuses()));
        }
        if (!CollectionUtils.isEmpty(query.fulfillmentStatuses())) {
            criteria.add(Criteria.where("fulfillmentStatus")
                    .in(query.fulfillmentStatuses()));
        }
        if (!CollectionUtils.isEmpty(query.refundStatuses())) {
            criteria.add(Criteria.where("refundStatus").in(query.refundStatuses()));
        }
        // The range is half-open, start inclusive and end exclusive; equal start and end pass the
        // check above but match no order.
        if (startDate != null) {
            criteria.add(Criteria.where("createdAt").greaterThanOrEquals(startDate));
        }
        if (endDate != null) {
            criteria.add(Criteria.where("createdAt").lessThan(endDate));
        }
        // All collected criteria are combined with AND.
        return Query.query(Criteria.from(criteria));
    }

    private BadRequestException invalidDateRange() {
        return new BadRequestException(
            "problemDetail.ecommerce.order.invalidDateRange",
            null,
            "startDate and endDate must be ISO-8601 instants, "
                + "and startDate must not be after endDate");
    }

    /**
     * Batch lookup for paging; a customer not returned has no entry in the customer map, so its
     * orders get a null customer.
     */
    private Flux<CustomerResponse> listCustomers(Collection<Long> customerIds) {
        return customerService.findAllByIds(customerIds)
                .map(CustomerResponse::toResponse);
    }

    /**
     * Empty when the customer is not found, which getOrderById turns into a null customer.
     */
    private Mono<CustomerResponse> getCustomer(Long customerId) {
        return customerService.findById(customerId)
                .map(CustomerResponse::toResponse);
    }

    private Mono<Map<Long, ProductVariant>> fetchPublishedProductVariants(
        Set<Long> productVariantIds) {
        // Unpublished variants are dropped before counting, so a missing and an unpublished
        // variant give the same error; e.g. ids {1, 2, 3} with 2 unpublished yield a map of size 2
        // and fail.
        return productVariantRepository.findAllById(productVariantIds)
            .filter(variant ->
                ProductVariantStatus.PUBLISHED.equals(variant.getStatus()))
            .collectMap(ProductVariant::getId, Function.identity())
            .filter(m -> m.size() == productVariantIds.size())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.productVariantsNotFound",
                null,
                "One or more product variants not found or not available")));
    }

    private Mono<Map<Long, Product>> fetchPublishedProducts(Set<Long> productIds) {
        // Same all-or-nothing check for products: every product referenced by the chosen variants
        // must exist and be published.
        return productRepository.findAllById(productIds)
            .filter(p -> ProductStatus.PUBLISHED.equals(p.getStatus()))
            .collectMap(Product::getId, Function.identity())
            .filter(m -> m.size() == productIds.size())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.productsNotFound",
                null,
                "One or more Products not found or not available")));
    }

    private Mono<Void> deductStocks(Map<Long, AdminOrderCreateItem> itemMap,
        Map<Long, ProductVariant> variantMap) {
        // Deductions run concurrently per variant; variantMap holds every key because the variant
        // fetch rejected incomplete sets.
        return Flux.fromIterable(itemMap.entrySet())
            .flatMap(entry -> {
                var variantId = entry.getKey();
                var item = entry.getValue();
                var variant = variantMap.get(variantId);
                if (!Boolean.TRUE.equals(variant.getTrackInventory())) {
                    return Mono.empty();
                }
                // deductStock reports affected rows; zero is read as insufficient stock and,
                // inside the transaction, rolls back deductions already made.
                return productVariantRepository.deductStock(variantId, item.quantity())
                    .filter(affectedRows -> affectedRows > 0)
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.order.insufficientStock",
                        new Object[] {variantId},
                        "Insufficient stock for product variant: " + variantId)));
            })
            .then();
    }

    private Mono<Order> createOrder(AdminOrderCreateRequest request, Long customerId,
        Long salesChannelId, BigDecimal payableAmount) {
        // Notes are trimmed, and blank notes are stored as null.
        var customerNotes = Optional.ofNullable(request.customerNotes())
            .map(String::trim)
            .filter(notes -> !notes.isBlank())
            .orElse(null);
        // Subtotal, total and payable all equal the line sum, with zero discount and shipping, and
        // the order expires 24 hours after the clock's current instant. Because generateCode is
        // upstream of retryWhen, a DuplicateKeyException on save resubscribes and draws a fresh
        // code, up to 10 retries with backoff starting at 100 ms.
        return orderCodeGenerator.generateCode()
            .map(orderCode -> Order.builder()
                .orderCode(orderCode)
                .customerId(customerId)
                .salesChannelId(salesChannelId)
                .totalAmount(payableAmount)
                .subtotalAmount(payableAmount)
                .discountAmount(BigDecimal.ZERO)
                .shippingAmount(BigDecimal.ZERO)
                .payableAmount(payableAmount)
                .paymentStatus(OrderPaymentStatus.PENDING)
                .fulfillmentStatus(OrderFulfillmentStatus.PENDING)
                .refundStatus(RefundStatus.NONE)
                .status(OrderStatus.OPEN)
                .customerNotes(customerNotes)
                .expireAt(clock.instant().plus(Duration.ofHours(24)))
                .build())
            .flatMap(orderRepository::save)
            .retryWhen(Retry.backoff(10, Duration.ofMillis(100))
                .filter(DuplicateKeyException.class::isInstance));
    }

    private Flux<OrderItem> createOrderItems(Order order,
        Map<Long, AdminOrderLine> lineMap,
        Map<Long, ProductVariant> variantMap, Map<Long, Product> productMap,
        boolean trackInventory) {

        // Each line becomes one item; the variant and product lookups cannot miss because both
        // fetches required complete sets.
        var orderItems = lineMap.entrySet()
            .stream()
            .map(entry -> {
                var variantId = entry.getKey();
                var line = entry.getValue();
                var item = line.item();
                var variant = variantMap.get(variantId);
                var product = productMap.get(variant.getProductId());
                // A null or blank variant image falls back to the product cover image.
                var imageUrl = Optional.ofNullable(variant.getImageUrl())
                    .filter(Predicate.not(String::isBlank))
                    .orElse(product.getCoverImageUrl());
                // Subtotal is unit price times quantity with zero item discount, matching the
                // per-line terms payableAmount summed for the order.
                return OrderItem.builder()
                    .orderId(order.getId())
                    .productVariantId(variantId)
                    .productId(variant.getProductId())
                    .unitPrice(line.unitPrice())
                    .quantity(item.quantity())
                    .subtotal(line.unitPrice()
                        .multiply(BigDecimal.valueOf(item.quantity())))
                    .discountAmount(BigDecimal.ZERO)
                    .itemTitle(product.getTitle())
                    .itemImageUrl(imageUrl)
                    .productVariantSnapshot(buildProductVariantSnapshot(variant, trackInventory))
                    .subscriptionMetadata(subscriptionMetadata(
                        line.subscriptionFeeType()
                    ))
                    .build();
            })
            .toList();
        // Items are annotated before saving, so the saved rows carry whatever the annotator sets.
        return subscriptionOrderItemAnnotator.annotate(orderItems)
            .flatMapMany(orderItemRepository::saveAll);
    }

    private static OrderItem.@Nullable SubscriptionMetadata subscriptionMetadata(
        @Nullable String feeType
    ) {
        // Lines without a fee type get no subscription metadata; in this class the only fee type
        // set is TRIAL.
        if (!StringUtils.hasText(feeType)) {
            return null;
        }
        var metadata = new OrderItem.SubscriptionMetadata();
        metadata.setFeeType(feeType);
        return metadata;
    }

    /**
     * Holds the price actually charged for a line: the custom price, or the trial unit price when
     * the fee type is TRIAL.
     */
    private record AdminOrderLine(
        AdminOrderCreateItem item,
        BigDecimal unitPrice,
        @Nullable String subscriptionFeeType
    ) {
    }

    private static OrderItem.ProductVariantSnapshot buildProductVariantSnapshot(
        ProductVariant variant, boolean trackInventory
    ) {
        // A variant without spec values is stored with an empty list rather than null.
        var specValues = Optional.ofNullable(variant.getSpecValues())
            .map(DefaultJsonColumn::getData)
            .orElse(List.of());

        // Copies the variant's identifiers, shipping flag and dimensions into the item as they
        // stand when the order is created.
        return OrderItem.ProductVariantSnapshot.builder()
            .productVariantId(variant.getId())
            .skuCode(variant.getSkuCode())
            .barcode(variant.getBarcode())
            .imageUrl(variant.getImageUrl())
            .specValues(specValues)
            .shippingRequired(variant.getIsShippingRequired())
            .weightG(variant.getWeightG())
            .lengthMm(variant.getLengthMm())
            .widthMm(variant.getWidthMm())
            .heightMm(variant.getHeightMm())
            // As in deductStocks: the request and the variant must both track inventory.
            .trackInventory(trackInventory && Boolean.TRUE.equals(variant.getTrackInventory()))
            .build();
    }
}
