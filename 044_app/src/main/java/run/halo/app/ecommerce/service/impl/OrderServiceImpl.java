/*
 * Turns a verified checkout into a stored order and manages it afterwards: reads, receipt
 * confirmation, cancellation, fulfillment-status recomputation, and sweeps that archive delivered
 * orders or cancel expired unpaid ones. Placement checks the customer and loads published
 * variants, products and the address. Then, in one transaction, it deducts stock, saves the order,
 * records discount and coupon usage, saves the discounted items and publishes events, with
 * timeline entries written after the commit. Status changes are conditional updates that repeat
 * the expected statuses, so a row changed concurrently yields zero affected rows. Both
 * cancellation paths cancel pending unexpired payment sessions, restore stock, discount and coupon
 * usage, and publish a cancelled event.
 */
package run.halo.app.ecommerce.service.impl;

import static java.util.stream.Collectors.toMap;
import static run.halo.app.ecommerce.entity.Order.RefundStatus.NONE;
import static run.halo.app.ecommerce.entity.ProductVariant.ProductVariantStatus.PUBLISHED;
import static run.halo.app.ecommerce.service.mapper.OrderViewMapper.toUserOrderResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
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
import org.springframework.data.r2dbc.core.R2dbcEntityOperations;
import org.springframework.data.relational.core.query.Criteria;
import org.springframework.data.relational.core.query.Query;
import org.springframework.data.relational.core.query.Update;
import org.springframework.data.support.ReactivePageableExecutionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.reactive.TransactionalEventPublisher;
import org.springframework.transaction.reactive.TransactionalOperator;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.util.function.Tuple2;
import reactor.util.retry.Retry;

import run.halo.app.ecommerce.config.DefaultJsonColumn;
import run.halo.app.ecommerce.entity.CouponUsage;
import run.halo.app.ecommerce.entity.Order;
import run.halo.app.ecommerce.entity.Order.OrderFulfillmentStatus;
import run.halo.app.ecommerce.entity.Order.OrderPaymentStatus;
import run.halo.app.ecommerce.entity.Order.OrderStatus;
import run.halo.app.ecommerce.entity.OrderItem;
import run.halo.app.ecommerce.entity.PaymentSession;
import run.halo.app.ecommerce.entity.PaymentSession.PaymentSessionStatus;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.entity.UserAddress;
import run.halo.app.ecommerce.event.OrderCancelledEvent;
import run.halo.app.ecommerce.event.OrderCreatedEvent;
import run.halo.app.ecommerce.event.OrderPaidEvent;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.CouponDetail;
import run.halo.app.ecommerce.model.DiscountResponse;
import run.halo.app.ecommerce.model.OrderCreateResponse;
import run.halo.app.ecommerce.model.OrderResponse;
import run.halo.app.ecommerce.model.VerifiedCheckoutItem;
import run.halo.app.ecommerce.repository.CouponRepository;
import run.halo.app.ecommerce.repository.CouponUsageRepository;
import run.halo.app.ecommerce.repository.CustomerCouponRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.OrderRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.UserAddressRepository;
import run.halo.app.ecommerce.service.CouponService;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.DiscountService;
import run.halo.app.ecommerce.service.OrderCodeGenerator;
import run.halo.app.ecommerce.service.OrderService;
import run.halo.app.ecommerce.service.OrderTimelineService;
import run.halo.app.ecommerce.service.UserAddressService;
import run.halo.app.ecommerce.util.ProductPermalinks;
import run.halo.app.infra.exception.NotFoundException;

@Service
@Slf4j
@RequiredArgsConstructor
class OrderServiceImpl implements OrderService {

    /**
     * Delay between an order becoming fully fulfilled and its auto_confirm_at time.
     * buildFulfillmentUpdate adds it to the fulfillment instant, so an order fulfilled at noon
     * becomes eligible for autoConfirmReceivedOrders at noon fourteen days later.
     */
    static final Duration AUTO_CONFIRM_RECEIPT_AFTER = Duration.ofDays(14);

    private final ProductVariantRepository productVariantRepository;

    private final ProductRepository productRepository;

    private final OrderRepository orderRepository;

    private final OrderItemRepository orderItemRepository;

    private final UserAddressRepository userAddressRepository;

    private final UserAddressService userAddressService;

    /**
     * Wraps pipelines in a database transaction. An error signal anywhere inside a wrapped
     * pipeline rolls back every write made in it, which is how a failed stock deduction undoes the
     * deductions already made for the same order.
     */
    private final TransactionalOperator transactionalOperator;

    /**
     * Used for criteria-based selects and conditional updates. The affected-row counts it returns
     * drive the concurrency checks in the status-changing methods.
     */
    private final R2dbcEntityOperations entityOperations;

    private final OrderTimelineService orderTimelineService;

    /**
     * Publishes domain events from within the surrounding transactional pipeline. Each call takes
     * a factory that builds the event from the supplied source.
     */
    private final TransactionalEventPublisher eventPublisher;

    private final DiscountService discountService;

    private final CouponService couponService;

    private final CouponUsageRepository couponUsageRepository;

    private final CustomerCouponRepository customerCouponRepository;

    private final CouponRepository couponRepository;

    private final OrderCodeGenerator orderCodeGenerator;

    private final SubscriptionOrderItemAnnotator subscriptionOrderItemAnnotator;

    private final OrderSubscriptionLinker orderSubscriptionLinker;

    private final CustomerService customerService;

    /**
     * Non-final so it can be swapped through setClock. Order expiry, payment, receipt, fulfillment
     * and sweep timestamps all read from it.
     */
    private Clock clock = Clock.systemUTC();

    @Override
    public Mono<OrderCreateResponse> createOrder(Long customerId, CheckoutContext context) {
        // The active-customer check runs first. Mono.defer postpones building the order pipeline
        // until that check completes without error, so nothing is read or written for an inactive
        // customer.
        return customerService.requireActive(customerId)
            .then(Mono.defer(() -> createActiveCustomerOrder(customerId, context)));
    }

    /**
     * Items are keyed by variant id with Collectors.toMap and no merge function, so two checkout
     * items with the same variant id throw IllegalStateException before any query runs. Validation
     * reads happen outside the transaction. Stock, order, usage, items and events share one
     * transaction. Timeline writes and the response are built after it.
     */
    private Mono<OrderCreateResponse> createActiveCustomerOrder(Long customerId, CheckoutContext context) {
        // 1. collect item map
        var productVariantItemMap =
            context.getItems().stream().collect(toMap(
                VerifiedCheckoutItem::getProductVariantId,
                Function.identity()
            ));

        // 2. fetch product variants and products, and check if they are published
        return fetchPublishedProductVariants(productVariantItemMap.keySet())
            .flatMap(variantMap -> {
                // get related products
                var productIds = variantMap.values().stream()
                    .map(ProductVariant::getProductId)
                    .collect(Collectors.toSet());
                // Fails the pipeline when any variant's product is missing or unpublished.
                var getProducts = fetchPublishedProducts(productIds);
                // The address Mono is empty when no shipping is needed. Wrapping it in Optional
                // keeps Mono.zip from completing empty, which would silently skip order creation.
                var getShippingAddress = resolveShippingAddress(customerId, context)
                    .map(Optional::of)
                    .defaultIfEmpty(Optional.empty());
                // The variant map is passed through zip so the next stage gets products, variants
                // and address together.
                return Mono.zip(getProducts, Mono.just(variantMap), getShippingAddress);
            })
            .flatMap(tuple3 -> {
                Map<Long, Product> productMap = tuple3.getT1();
                Map<Long, ProductVariant> productVariantMap = tuple3.getT2();
                var shippingAddress = tuple3.getT3();

                // Only assembled here. It is subscribed inside the transaction below, before the
                // order is built.
                Mono<Void> reserveStocks =
                    reserveStocks(productVariantItemMap, productVariantMap);

                // Usage is recorded with the saved order's id, so it must follow the save. Items
                // are then saved, collected and paired with the order for the later stages.
                Mono<Tuple2<List<OrderItem>, Order>> createOrder = createOrder(
                    customerId, context, shippingAddress.orElse(null))
                    .flatMap(order -> {
                        Mono<Void> recordDiscount = recordDiscountUsage(customerId, order.getId(), context);
                        Mono<Void> recordCoupons = recordCouponUsage(order.getId(), context);
                        // Discount usage is recorded before coupon usage, and both complete before
                        // any item is created.
                        return recordDiscount.then(recordCoupons).then(Mono.just(order));
                    })
                    .flatMap(order ->
                        createOrderItems(order, productVariantItemMap, productVariantMap, productMap,
                            context.getSubscriptionMetadataByVariantId() == null
                                ? Map.of()
                                : context.getSubscriptionMetadataByVariantId())
                            .collectList()
                            .zipWith(Mono.just(order))
                    );

                // Stock deduction precedes order creation, so insufficient stock fails before any
                // order row exists. Any later failure, including event publishing, rolls the
                // deductions back.
                return reserveStocks.then(createOrder)
                    .delayUntil(tuple2 -> {
                        var order = tuple2.getT2();
                        Mono<Void> publishCreated = eventPublisher.publishEvent(
                            source -> new OrderCreatedEvent(source, order.getId(), context.getGuestAccessToken())
                        );
                        // A payable amount of zero or less means createOrder already stored the
                        // order as PAID, so a paid event follows the created event. Example: a
                        // subtotal of 20.00 with a 20.00 discount gives payable 0.00, signum 0,
                        // and both events are published.
                        if (order.getPayableAmount() != null && order.getPayableAmount().signum() <= 0) {
                            return publishCreated.then(eventPublisher.publishEvent(
                                source -> new OrderPaidEvent(source, order.getId())
                            ));
                        }
                        return publishCreated;
                    })
                    .as(transactionalOperator::transactional);
            })
            .delayUntil(tuple2 ->
                orderTimelineService.recordOrderCreated(tuple2.getT2(), tuple2.getT1())
            )
            .delayUntil(tuple2 -> {
                Order order = tuple2.getT2();
                // Uses the same zero-or-negative test as inside the transaction. It writes the
                // PAYMENT_PAID timeline entry in its own transaction after the creation entry.
                if (order.getPayableAmount() != null && order.getPayableAmount().signum() <= 0) {
                    return orderTimelineService.recordEvent(
                            order.getId(),
                            "PAYMENT_PAID",
                            "PAYMENT",
                            null,
                            Order.OrderPaymentStatus.PAID.name(),
                            "Payment completed",
                            null,
                            null
                        )
                        .as(transactionalOperator::transactional);
                }
                // Orders that still need payment get no payment timeline entry here.
                return Mono.empty();
            })
            // return response
            .flatMap(tuple2 -> {
                List<OrderItem> orderItems = tuple2.getT1();
                Order order = tuple2.getT2();
                // Permalinks are looked up by the items' product ids. Discount, coupon and
                // subscription details are left null in the create response.
                return resolveProductPermalinks(orderItems)
                    .map(permalinks -> OrderCreateResponse.builder()
                        .order(toUserOrderResponse(order, orderItems, permalinks, null, null, null))
                        .build());
            });
    }

    /**
     * Builds and saves the order row from the checkout's calculated amounts. totalAmount and
     * payableAmount hold the same value here.
     */
    private Mono<Order> createOrder(Long customerId, CheckoutContext context,
        Order.@Nullable OrderShippingAddress shippingAddress) {
        // Notes are trimmed, and blank or whitespace-only notes become null rather than an empty
        // string.
        String customerNotes = Optional.ofNullable(context.getCustomerNotes())
            .map(String::trim)
            .filter(notes -> !notes.isBlank())
            .orElse(null);

        var calcResult = context.getCalculateResult();
        var subtotalAmount = calcResult.getSaleTotalAmount();
        // Only the discount defaults to zero. payableAmount must be non-null because signum is
        // called on it next.
        var discountAmount = Optional.ofNullable(calcResult.getDiscountAmount()).orElse(BigDecimal.ZERO);
        var shippingAmount = calcResult.getShippingFeeAmount();
        var payableAmount = calcResult.getPayableAmount();

        // A zero or negative payable amount counts as free. Such an order is stored as PAID with
        // paidAmount 0 and paidAt set, so cancelExpiredOrders, which selects PENDING or
        // AUTHORIZING orders, does not pick it up.
        boolean isFreeOrder = payableAmount.signum() <= 0;

        // On DuplicateKeyException from the save, retryWhen resubscribes from the code generator's
        // Mono up to 10 times with exponential backoff starting at 100 ms. Each attempt rebuilds
        // the order with a fresh clock reading. Other errors are not retried, and running out of
        // retries ends in Reactor's retry-exhausted error.
        return orderCodeGenerator.generateCode()
            .map(orderCode -> {
                // expireAt is 24 hours after creation. cancelExpiredOrders cancels the order if it
                // is still unpaid after that instant.
                var builder = Order.builder()
                    .orderCode(orderCode)
                    .customerId(customerId)
                    .salesChannelId(context.getSalesChannelId())
                    .totalAmount(payableAmount)
                    .subtotalAmount(subtotalAmount)
                    .discountAmount(discountAmount)
                    .shippingAmount(shippingAmount)
                    .payableAmount(payableAmount)
                    .shippingAddress(shippingAddress)
                    .refundStatus(NONE)
                    .fulfillmentStatus(OrderFulfillmentStatus.PENDING)
                    .customerNotes(customerNotes)
                    .guestAccessTokenHash(context.getGuestAccessTokenHash())
                    .expireAt(clock.instant().plus(Duration.ofHours(24)));

                if (isFreeOrder) {
                    builder.paymentStatus(Order.OrderPaymentStatus.PAID)
                        .paidAt(clock.instant())
                        .paidAmount(BigDecimal.ZERO);
                } else {
                    builder.paymentStatus(Order.OrderPaymentStatus.PENDING);
                }

                return builder.build();
            })
            .flatMap(orderRepository::save)
            .retryWhen(
                Retry.backoff(10, Duration.ofMillis(100))
                    .filter(e -> e instanceof DuplicateKeyException));
    }

    /**
     * Records usage only when the calculation has both a discount id and a strictly positive
     * discount amount; otherwise it completes empty.
     */
    private Mono<Void> recordDiscountUsage(Long customerId, Long orderId, CheckoutContext context) {
        var calculateResult = context.getCalculateResult();
        if (calculateResult == null) {
            return Mono.empty();
        }
        Long discountId = calculateResult.getDiscountId();
        BigDecimal discountAmount = calculateResult.getDiscountAmount();
        if (discountId == null || discountAmount == null || discountAmount.signum() <= 0) {
            return Mono.empty();
        }
        return discountService.recordUsage(discountId, customerId, orderId, discountAmount);
    }

    /**
     * Completes empty when there is no calculation result or no applied coupon.
     */
    private Mono<Void> recordCouponUsage(Long orderId, CheckoutContext context) {
        var calculateResult = context.getCalculateResult();
        if (calculateResult == null) {
            return Mono.empty();
        }
        List<CouponDetail> appliedCoupons = calculateResult.getAppliedCoupons();
        if (appliedCoupons == null || appliedCoupons.isEmpty()) {
            return Mono.empty();
        }
        // Uses the same id-and-positive-amount test as recordDiscountUsage, so the coupon service
        // is told whether an order-level discount was also recorded.
        boolean hasOrderDiscount = calculateResult.getDiscountId() != null
            && calculateResult.getDiscountAmount() != null
            && calculateResult.getDiscountAmount().signum() > 0;
        return couponService.recordUsage(appliedCoupons, orderId, hasOrderDiscount);
    }

    /**
     * Builds the coupon part of an order response from stored usage rows. With no usage rows it
     * yields CouponData with both fields null, so callers that zip it never receive an empty
     * signal.
     */
    private Mono<CouponData> loadCouponDetails(Long orderId) {
        return couponUsageRepository.findByOrderId(orderId)
            .collectList()
            .filter(usages -> !usages.isEmpty())
            .flatMap(usages -> {
                // Sums every usage row's amount and skips null amounts. Example: usages of 5.00,
                // 3.50 and null give 8.50.
                BigDecimal couponDiscountAmount = usages.stream()
                    .map(CouponUsage::getDiscountAmount)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                // Each usage is resolved through its customer coupon to the coupon name. A usage
                // whose customer coupon or coupon is not found is left out of the details, but its
                // amount stays in the sum. flatMap does not keep the usage order.
                return Flux.fromIterable(usages)
                    .flatMap(usage ->
                        customerCouponRepository.findById(usage.getCustomerCouponId())
                            .flatMap(cc -> couponRepository.findById(cc.getCouponId())
                                .map(coupon -> CouponDetail.builder()
                                    .customerCouponId(usage.getCustomerCouponId())
                                    .couponName(coupon.getName())
                                    .discountAmount(usage.getDiscountAmount())
                                    .build()))
                    )
                    .collectList()
                    .map(details -> new CouponData(couponDiscountAmount, details));
            })
            .defaultIfEmpty(new CouponData(null, null));
    }

    /**
     * Pairs the summed coupon discount with per-coupon details. Both are null when the order has
     * no coupon usage.
     */
    private record CouponData(
        @Nullable BigDecimal couponDiscountAmount,
        @Nullable List<CouponDetail> appliedCoupons
    ) {
    }

    /**
     * Builds one item per checkout entry in the item map's iteration order, spreads the order
     * discount over them, passes them to the annotator and saves the list it emits. Variants and
     * products are looked up in maps already checked to contain every requested id.
     */
    private Flux<OrderItem> createOrderItems(Order order,
        Map<Long, VerifiedCheckoutItem> productVariantItemMap,
        Map<Long, ProductVariant> productVariantMap,
        Map<Long, Product> productMap,
        Map<Long, OrderItem.SubscriptionMetadata> subscriptionMetadataByVariantId) {
        var orderItems = productVariantItemMap.entrySet().stream()
            .map(entry -> {
                var productVariantId = entry.getKey();
                var item = entry.getValue();
                var productVariant = productVariantMap.get(productVariantId);
                var product = productMap.get(productVariant.getProductId());

                // A variant image that is null or blank falls back to the product cover image.
                String imageUrl = Optional.ofNullable(productVariant.getImageUrl())
                    .filter(Predicate.not(String::isBlank))
                    .orElse(product.getCoverImageUrl());

                // The subtotal is unit price times quantity, e.g. 19.99 × 3 = 59.97. These
                // subtotals are the weights used by distributeDiscountToItems.
                BigDecimal itemSubtotal = item.getPrice().multiply(
                    BigDecimal.valueOf(item.getQuantity()));

                return OrderItem.builder()
                    .orderId(order.getId())
                    .productVariantId(productVariantId)
                    .productId(productVariant.getProductId())
                    .unitPrice(item.getPrice())
                    .quantity(item.getQuantity())
                    .subtotal(itemSubtotal)
                    .itemTitle(product.getTitle())
                    .itemImageUrl(imageUrl)
                    .productVariantSnapshot(buildProductVariantSnapshot(productVariant))
                    .subscriptionMetadata(subscriptionMetadataByVariantId.get(productVariantId))
                    .build();
            })
            .toList();

        // Sets each item's discountAmount in place before saving, so the stored rows carry their
        // share.
        distributeDiscountToItems(order, orderItems);

        return subscriptionOrderItemAnnotator.annotate(orderItems)
            .flatMapMany(orderItemRepository::saveAll);
    }

    /**
     * Splits the order discount across items in proportion to their subtotals. Each share except
     * the last is rounded half-up to two decimals, and the last item takes what is left, so the
     * shares add up exactly to the order discount. It does nothing for a missing or non-positive
     * discount or an empty list, which leaves item discounts unset.
     */
    private static void distributeDiscountToItems(Order order, List<OrderItem> items) {
        BigDecimal orderDiscount = order.getDiscountAmount();
        if (orderDiscount == null || orderDiscount.signum() <= 0 || items.isEmpty()) {
            return;
        }
        BigDecimal totalSubtotal = items.stream()
            .map(OrderItem::getSubtotal)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Guards the division below. When every subtotal is zero, no share is set.
        if (totalSubtotal.signum() <= 0) {
            return;
        }
        BigDecimal allocated = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.get(i);
            BigDecimal itemDiscount;
            // Example: a 10.00 discount over three items with subtotals of 1.00 each gives 3.33,
            // 3.33 and then 10.00 − 6.66 = 3.34.
            if (i == items.size() - 1) {
                // last item gets the remainder to avoid rounding errors
                itemDiscount = orderDiscount.subtract(allocated);
            } else {
                // Example: discount 10.00 with subtotals 30.00, 30.00 and 40.00 (total 100.00)
                // gives 3.00 to each of the first two. The last item gets 10.00 − 6.00 = 4.00.
                itemDiscount = orderDiscount
                    .multiply(item.getSubtotal())
                    .divide(totalSubtotal, 2, RoundingMode.HALF_UP);
                allocated = allocated.add(itemDiscount);
            }
            item.setDiscountAmount(itemDiscount);
        }
    }

    /**
     * Deducts stock for each tracked variant, with the deductions running concurrently through
     * flatMap. A deduction that reports zero affected rows is treated as insufficient stock and
     * errors with that variant id. This fails the whole Mono and, inside the caller's transaction,
     * rolls back deductions already made.
     */
    private Mono<Void> reserveStocks(Map<Long, VerifiedCheckoutItem> productVariantItemMap,
        Map<Long, ProductVariant> productVariantMap) {
        return Flux.fromIterable(productVariantItemMap.entrySet())
            .flatMap(entry -> {
                Long productVariantId = entry.getKey();
                VerifiedCheckoutItem item = entry.getValue();
                ProductVariant productVariant = productVariantMap.get(productVariantId);

                // Skip stock reservation if inventory tracking is disabled
                if (!Boolean.TRUE.equals(productVariant.getTrackInventory())) {
                    // A trackInventory value of null is treated the same as false.
                    return Mono.empty();
                }

                return productVariantRepository.deductStock(
                        productVariantId,
                        item.getQuantity()
                    )
                    .filter(affectedRows -> affectedRows > 0)
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.order.insufficientStock",
                        new Object[] {productVariantId},
                        "Insufficient stock for product variant: " + productVariantId
                    )));
            })
            .then();
    }

    @Override
    public Mono<OrderResponse> getOrderByCode(Long customerId, String orderCode) {
        // Looks the order up by code, scoped to the customer and excluding soft-deleted rows.
        // Another customer's code therefore gets the same not-found error as a code that does not
        // exist.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode, customerId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.notFoundOrNotBelongToCustomer",
                new Object[] {orderCode},
                "Order not found or does not belong to the customer: %s".formatted(orderCode)
            )))
            .flatMap(o -> {
                // cache() makes the items query run once, even though both the permalink lookup
                // and the zip subscribe to it.
                var items = orderItemRepository.findAllByOrderId(o.getId())
                    .collectList().cache();
                var permalinks = items.flatMap(this::resolveProductPermalinks);
                // A failed or empty discount lookup becomes Optional.empty, so it neither fails
                // nor empties the zip. The response then carries no discount.
                Mono<Optional<DiscountResponse>> discount = discountService.getDiscountForOrder(o.getId())
                    .map(Optional::of)
                    .onErrorResume(e -> Mono.just(Optional.empty()))
                    .defaultIfEmpty(Optional.empty());
                var couponDetails = loadCouponDetails(o.getId());
                var getSubscriptions = orderSubscriptionLinker.listByOrderId(o.getId());
                // Mono.zip needs every source to emit. Items are annotated after the zip, and the
                // annotated list, not the raw one, goes into the response.
                return Mono.zip(items, permalinks, discount, couponDetails, getSubscriptions)
                    .flatMap(tuple -> subscriptionOrderItemAnnotator.annotate(tuple.getT1())
                        .map(annotatedItems -> toUserOrderResponse(
                            o,
                            annotatedItems,
                            tuple.getT2(),
                            tuple.getT3().orElse(null),
                            tuple.getT4().couponDiscountAmount(),
                            tuple.getT4().appliedCoupons(),
                            tuple.getT5()
                        )));
            });
    }

    @Override
    public Mono<Page<OrderResponse>> pageOrdersByCustomerId(
        Long customerId,
        OrderUcQuery query,
        Pageable pageable
    ) {
        Query q = buildQuery(customerId, query);
        // Criteria come from buildQuery; paging and sorting come from the Pageable.
        return entityOperations.select(q.with(pageable), Order.class)
            .collectList()
            .flatMap(orders -> {
                var getCount = entityOperations.count(q, Order.class);
                // getPage may skip the count query when the total can be worked out from the
                // fetched rows, such as a first page with fewer rows than the page size.
                return ReactivePageableExecutionUtils.getPage(orders, pageable, getCount);
            })
            .flatMap(page -> {
                // An empty page needs no item, discount or coupon lookups, so it is mapped
                // directly.
                if (page.isEmpty()) {
                    return Mono.just(page.map(order -> toUserOrderResponse(order, List.of())));
                }

                // Ids of the orders on this page; every lookup below is limited to them.
                List<Long> orderIds = page.stream().map(Order::getId).collect(Collectors.toList());

                // Fetch order items - cache() to share across multiple consumers
                var getItems = orderItemRepository.findAllByOrderIdIn(orderIds)
                    .collectMultimap(OrderItem::getOrderId)
                    .cache();

                // Fetch product permalinks
                var getPermalinks = getItems
                    .flatMap(itemMap -> resolveProductPermalinks(
                        itemMap.values().stream()
                            .flatMap(Collection::stream)
                            .toList()));

                // Per-order discount lookups whose errors are dropped. An order with a failed or
                // missing discount has no map entry and gets null.
                var getDiscounts = Flux.fromIterable(orderIds)
                    .flatMap(orderId ->
                        discountService.getDiscountForOrder(orderId)
                            .map(discount -> Map.entry(orderId, discount))
                            .onErrorResume(e -> Mono.empty())
                    )
                    .collectMap(Map.Entry::getKey, Map.Entry::getValue);

                // loadCouponDetails emits for every order, so each id on the page has an entry
                // here.
                var getCoupons = Flux.fromIterable(orderIds)
                    .flatMap(orderId ->
                        loadCouponDetails(orderId)
                            .map(data -> Map.entry(orderId, data))
                    )
                    .collectMap(Map.Entry::getKey, Map.Entry::getValue);

                var getSubscriptions =
                    orderSubscriptionLinker.listByOrderIds(orderIds);

                // Combine all async data
                return Mono.zip(getItems, getPermalinks, getDiscounts, getCoupons, getSubscriptions)
                    .flatMap(tuple -> {
                        var orderToItemsMap = tuple.getT1();
                        var productPermalinks = tuple.getT2();
                        var orderToDiscountMap = tuple.getT3();
                        var orderToCouponMap = tuple.getT4();
                        var orderToSubscriptions = tuple.getT5();

                        List<OrderItem> allItems =
                            orderToItemsMap.values().stream().flatMap(Collection::stream)
                                .toList();
                        // The annotator receives every item on the page. Its emitted value is
                        // discarded, and the responses are built from the lists in
                        // orderToItemsMap.
                        return subscriptionOrderItemAnnotator.annotate(allItems)
                            .map(ignored -> page.map(order -> {
                                // Per-order values are read from the grouped maps by id. A missing
                                // coupon entry maps to null amounts and details, and missing
                                // subscriptions map to an empty list.
                                var orderItems = orderToItemsMap.get(order.getId());
                                var discount = orderToDiscountMap.get(order.getId());
                                var couponData = orderToCouponMap.get(order.getId());
                                return toUserOrderResponse(
                                    order,
                                    orderItems,
                                    productPermalinks,
                                    discount,
                                    couponData != null ? couponData.couponDiscountAmount() : null,
                                    couponData != null ? couponData.appliedCoupons() : null,
                                    orderToSubscriptions.getOrDefault(order.getId(), List.of())
                                );
                            }));
                    });
            });
    }

    /**
     * Maps product id to permalink for the given items, querying each distinct non-null product id
     * once.
     */
    private Mono<Map<Long, String>> resolveProductPermalinks(Collection<OrderItem> items) {
        List<Long> productIds = items.stream().map(OrderItem::getProductId)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
        // With no product ids, no query runs and an empty map is returned.
        if (productIds.isEmpty()) {
            return Mono.just(Map.of());
        }
        return productRepository.findAllById(productIds)
            .collectMap(Product::getId, ProductPermalinks::of);
    }

    @Override
    public Mono<Void> markOrderAsReceived(Long customerId, String orderCode) {
        // Lets the owning customer archive an open, paid, fulfilled order and stamp confirm_at.
        // The status check runs in memory for a specific error message and again as update
        // criteria. An order changed between the read and the write therefore gives zero rows and
        // the failedToUpdateStatus error instead of being archived. The timeline entry is written
        // only after a successful update.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode, customerId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.notFoundOrNotBelongToCustomer",
                new Object[] {orderCode},
                "Order not found or does not belong to the customer: " + orderCode
            )))
            .filter(order -> OrderFulfillmentStatus.FULFILLED.equals(order.getFulfillmentStatus())
                && OrderPaymentStatus.PAID.equals(order.getPaymentStatus())
                && OrderStatus.OPEN.equals(order.getStatus()))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.onlyPaidAndShippedCanBeReceived",
                new Object[] {orderCode},
                "Only paid and shipped orders can be marked as received: " + orderCode
            )))
            .flatMap(order -> entityOperations.update(Order.class)
                .matching(Query.query(Criteria.where("id").is(order.getId())
                    .and("status").is(OrderStatus.OPEN)
                    .and("paymentStatus").is(OrderPaymentStatus.PAID)
                    .and("fulfillmentStatus").is(OrderFulfillmentStatus.FULFILLED)))
                .apply(Update.update("status", OrderStatus.ARCHIVED)
                    .set("confirm_at", clock.instant()))
                .filter(affectedRows -> affectedRows > 0)
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.order.failedToUpdateStatus",
                    null,
                    "Failed to update order status, it may have been changed"
                )))
                .flatMap(ignored -> orderTimelineService.recordEvent(
                    order.getId(),
                    "ORDER_ARCHIVED",
                    "ORDER",
                    OrderStatus.OPEN.name(),
                    OrderStatus.ARCHIVED.name(),
                    "Order archived after customer confirmed receipt",
                    Map.of(
                        "orderCode", order.getOrderCode(),
                        "customerId", customerId
                    ),
                    "CUSTOMER:" + customerId))
            )
            .then();
    }

    @Override
    public Mono<Void> cancelOrder(Long customerId, String orderCode) {
        // Cancels an open order whose payment is PENDING or AUTHORIZING; any other state gets
        // onlyUnpaidCanBeCancelled. The update repeats these conditions, so a payment that
        // completes between the read and the write leaves zero rows and fails the cancellation.
        return orderRepository.findByOrderCodeAndCustomerIdAndDeletedAtIsNull(orderCode, customerId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.notFoundOrNotBelongToCustomer",
                new Object[] {orderCode},
                "Order not found or does not belong to the customer: " + orderCode
            )))
            .filter(order -> OrderStatus.OPEN.equals(order.getStatus())
                && (OrderPaymentStatus.PENDING.equals(order.getPaymentStatus())
                || OrderPaymentStatus.AUTHORIZING.equals(order.getPaymentStatus())))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.onlyUnpaidCanBeCancelled",
                new Object[] {orderCode},
                "Only unpaid orders can be cancelled: " + orderCode
            )))
            .flatMap(order -> {
                // Captured before the update so the timeline records the payment status the order
                // moved away from.
                OrderPaymentStatus previousPaymentStatus = order.getPaymentStatus();

                // Matches by code and customer rather than by id, with the same status conditions
                // as the filter above. It sets both the payment status and the order status to
                // CANCELLED.
                Mono<Void> updateOrder = entityOperations.update(Order.class)
                    .matching(Query.query(Criteria.where("orderCode").is(orderCode)
                            .and("customerId").is(customerId)
                            .and("status").is(OrderStatus.OPEN)
                            .and("paymentStatus").in(OrderPaymentStatus.PENDING,
                                OrderPaymentStatus.AUTHORIZING)
                        )
                    )
                    .apply(Update.update("paymentStatus", OrderPaymentStatus.CANCELLED)
                        .set("status", OrderStatus.CANCELLED))
                    .filter(affectedRows -> affectedRows > 0)
                    .switchIfEmpty(Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.order.failedToUpdateStatus",
                        null,
                        "Failed to update order status, it may have been changed"
                    )))
                    .then();

                // Only pending sessions that have not expired yet are cancelled. Sessions already
                // past expire_at are left unchanged.
                Mono<Void> cancelSessions = entityOperations.update(PaymentSession.class)
                    .matching(Query.query(Criteria.where("order_id").is(order.getId())
                            .and("status").is(PaymentSessionStatus.PENDING)
                            .and("expire_at").greaterThan(clock.instant())
                        )
                    )
                    .apply(Update.update("status", PaymentSessionStatus.CANCELLED))
                    .then();

                // Only items whose stockDeducted flag is set have their quantity returned to the
                // variant.
                Mono<Void> restoreStocks = orderItemRepository.findAllByOrderId(
                        order.getId())
                    .filter(OrderItem::stockDeducted)
                    .flatMap(item -> productVariantRepository.restoreStock(
                        item.getProductVariantId(),
                        item.getQuantity()))
                    .then();

                // Discount and coupon restore failures are logged and turned into completion, so
                // they do not roll back the cancellation.
                Mono<Void> restoreDiscount = discountService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore discount for order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                Mono<Void> restoreCoupons = couponService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore coupons for order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                // The timeline entry uses payment statuses as its before and after values and
                // names the customer as the actor.
                Mono<Void> timeline = orderTimelineService.recordEvent(
                    order.getId(),
                    "ORDER_CANCELLED",
                    "ORDER",
                    previousPaymentStatus.name(),
                    OrderPaymentStatus.CANCELLED.name(),
                    "Order cancelled by customer",
                    Map.of("orderCode", order.getOrderCode()),
                    "CUSTOMER:" + customerId);

                // Mono.when subscribes to all six writes together and completes when they all
                // have. An error from any write not swallowed above, such as the zero-row update,
                // rolls the transaction back, and no cancelled event is published.
                return Mono.when(updateOrder, cancelSessions, restoreStocks, restoreDiscount, restoreCoupons, timeline)
                    .then(eventPublisher.publishEvent(
                        source -> new OrderCancelledEvent(source, order.getId())))
                    .as(transactionalOperator::transactional);
            });
    }

    /**
     * Refresh the fulfillment status of an order based on its order items.
     *
     * @param order the order to refresh fulfillment status for
     * @return empty Mono
     */
    @Override
    public Mono<Void> refreshFulfillmentStatus(Order order) {
        // Projection of only the two quantity columns, so whole item rows are not loaded.
        record Quantity(Integer quantity, Integer fulfilledQuantity) {
        }

        Long orderId = order.getId();

        // An order without items is an error rather than a PENDING status.
        return entityOperations.select(OrderItem.class)
            .as(Quantity.class)
            .matching(Query.query(Criteria.from(Criteria.where("order_id").is(orderId)))
                .columns("quantity", "fulfilled_quantity"))
            .all()
            .collectList()
            .filter(Predicate.not(Collection::isEmpty))
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.fulfillment.orderItemsNotFound",
                new Object[] {orderId},
                "Order items not found for order id: " + orderId
            )))
            .flatMap(items -> {
                // Null quantities are skipped in both sums. Example: items with quantities 2 and
                // 3, fulfilled 2 and 1, give totals of 5 and 3, which determineFulfillmentStatus
                // maps to PROCESSING.
                var totalQuantity = items.stream()
                    .map(Quantity::quantity)
                    .filter(Objects::nonNull)
                    .mapToInt(Integer::intValue)
                    .sum();
                var totalFulfilledQuantity = items.stream()
                    .map(Quantity::fulfilledQuantity)
                    .filter(Objects::nonNull)
                    .mapToInt(Integer::intValue)
                    .sum();

                var determinedStatus =
                    determineFulfillmentStatus(totalQuantity, totalFulfilledQuantity);
                // Compared by identity with the computed status. Equal values end the call without
                // a write or a timeline entry.
                var previousStatus = order.getFulfillmentStatus();

                // Return early if the status is unchanged
                if (determinedStatus == previousStatus) {
                    if (log.isDebugEnabled()) {
                        log.debug(
                            "No fulfillment status change for order {}:"
                                + " totalQuantity={}, totalFulfilledQuantity={}, determinedStatus={}",
                            orderId, totalQuantity, totalFulfilledQuantity, determinedStatus
                        );
                    }
                    return Mono.empty();
                }

                // The not-equal condition means a concurrent refresh that already applied the same
                // status makes this update hit zero rows. That prevents a second timeline entry
                // for the same change.
                return entityOperations.update(Order.class)
                    .matching(Query.query(Criteria.from(Criteria.where("id").is(orderId)
                        .and("fulfillment_status").not(determinedStatus))))
                    .apply(buildFulfillmentUpdate(determinedStatus, clock.instant()))
                    .flatMap(affectedRows -> {
                        if (log.isDebugEnabled()) {
                            log.debug("Refreshed fulfillment status for order {}:"
                                    + " totalQuantity={}, totalFulfilledQuantity={}, determinedStatus={},"
                                    + " affectedRows={}",
                                orderId, totalQuantity, totalFulfilledQuantity, determinedStatus, affectedRows);
                        }

                        // Zero rows means another caller applied the change first, so nothing
                        // further is recorded.
                        if (affectedRows <= 0) {
                            return Mono.empty();
                        }

                        if (OrderFulfillmentStatus.FULFILLED.equals(determinedStatus)) {
                            log.info("Order {} has been fully fulfilled", orderId);
                        }

                        return orderTimelineService.recordEvent(
                            orderId,
                            "FULFILLMENT_STATUS_CHANGED",
                            "FULFILLMENT",
                            previousStatus == null ? null : previousStatus.name(),
                            determinedStatus.name(),
                            "Order fulfillment status changed",
                            Map.of(
                                "totalQuantity", totalQuantity,
                                "fulfilledQuantity", totalFulfilledQuantity
                            ),
                            null);
                    })
                    .then();
            });
    }

    /**
     * Reaching FULFILLED stamps fulfilled_at with now and auto_confirm_at with now plus fourteen
     * days. Any other status clears both, so an order moved back from FULFILLED no longer
     * qualifies for autoConfirmReceivedOrders.
     */
    static Update buildFulfillmentUpdate(
        OrderFulfillmentStatus determinedStatus, Instant now
    ) {
        if (OrderFulfillmentStatus.FULFILLED.equals(determinedStatus)) {
            return Update.update("fulfillment_status", determinedStatus)
                .set("fulfilled_at", now)
                .set("auto_confirm_at", now.plus(AUTO_CONFIRM_RECEIPT_AFTER));
        }
        return Update.update("fulfillment_status", determinedStatus)
            .set("fulfilled_at", null)
            .set("auto_confirm_at", null);
    }

    @Override
    public Mono<Long> autoConfirmReceivedOrders() {
        // One instant serves as both the selection cut-off and every confirm_at written in this
        // run.
        var now = clock.instant();
        var query = Query.query(Criteria.from(
            Criteria.where("status").is(OrderStatus.OPEN),
            Criteria.where("paymentStatus").is(OrderPaymentStatus.PAID),
            Criteria.where("fulfillmentStatus").is(OrderFulfillmentStatus.FULFILLED),
            Criteria.where("autoConfirmAt").lessThanOrEquals(now),
            Criteria.where("deletedAt").isNull()
        ));
        // Orders are processed concurrently. The count covers only orders whose conditional update
        // hit a row and whose timeline entry was written, not every selected order.
        return entityOperations.select(Order.class)
            .matching(query)
            .all()
            .flatMap(order -> doAutoConfirmOrder(order, now))
            .count();
    }

    /**
     * Archives one selected order if it is still open, paid and fulfilled. Zero rows means the
     * order changed since selection; the result is then empty and the caller's count ignores it.
     * The timeline metadata stores the fulfillment and auto-confirm instants as text, and a
     * missing value is written as "null".
     */
    private Mono<Long> doAutoConfirmOrder(Order order, Instant now) {
        return entityOperations.update(Order.class)
            .matching(Query.query(Criteria.where("id").is(order.getId())
                .and("status").is(OrderStatus.OPEN)
                .and("paymentStatus").is(OrderPaymentStatus.PAID)
                .and("fulfillmentStatus").is(OrderFulfillmentStatus.FULFILLED)))
            .apply(Update.update("status", OrderStatus.ARCHIVED)
                .set("confirm_at", now))
            .filter(affectedRows -> affectedRows > 0)
            .switchIfEmpty(Mono.empty())
            .flatMap(ignored -> orderTimelineService.recordEvent(
                order.getId(),
                "ORDER_ARCHIVED",
                "ORDER",
                OrderStatus.OPEN.name(),
                OrderStatus.ARCHIVED.name(),
                "Order auto-confirmed receipt by system",
                Map.of(
                    "orderCode", order.getOrderCode(),
                    "autoConfirmed", true,
                    "fulfilledAt", String.valueOf(order.getFulfilledAt()),
                    "autoConfirmAt", String.valueOf(order.getAutoConfirmAt())
                ),
                "SYSTEM")
                .thenReturn(order.getId()));
    }

    @Override
    public Mono<Long> cancelExpiredOrders() {
        // Single cut-off instant for this sweep.
        var now = clock.instant();
        // Selects open orders still PENDING or AUTHORIZING whose expire_at is strictly before now.
        // An order expiring exactly at now waits for the next run.
        var query = Query.query(Criteria.from(
            Criteria.where("status").is(OrderStatus.OPEN),
            Criteria.where("paymentStatus").in(
                List.of(OrderPaymentStatus.PENDING, OrderPaymentStatus.AUTHORIZING)),
            Criteria.where("expire_at").lessThan(now)
        ));
        // Each order is cancelled independently, and the result counts only orders this run
        // actually cancelled.
        return entityOperations.select(Order.class)
            .matching(query)
            .all()
            .flatMap(this::doCancelExpiredOrder)
            .count();
    }

    /**
     * The order row is cancelled first by a conditional update. Zero rows means the order was paid
     * or cancelled since selection, and it is skipped. After a successful update, sessions, stock,
     * discount, coupons, timeline and the cancelled event run together in one transaction, and the
     * order id is emitted for counting.
     */
    private Mono<Long> doCancelExpiredOrder(Order order) {
        OrderPaymentStatus previousPaymentStatus = order.getPaymentStatus();
        return entityOperations.update(Order.class)
            .matching(Query.query(Criteria.where("id").is(order.getId())
                .and("status").is(OrderStatus.OPEN)
                .and("paymentStatus").in(OrderPaymentStatus.PENDING,
                    OrderPaymentStatus.AUTHORIZING)))
            .apply(Update.update("paymentStatus", OrderPaymentStatus.CANCELLED)
                .set("status", OrderStatus.CANCELLED))
            .filter(affectedRows -> affectedRows > 0)
            .switchIfEmpty(Mono.empty())
            .flatMap(ignored -> {
                // Same session rule as cancelOrder: only pending sessions not yet past their
                // expiry are cancelled.
                Mono<Void> cancelSessions = entityOperations.update(PaymentSession.class)
                    .matching(Query.query(Criteria.where("order_id").is(order.getId())
                        .and("status").is(PaymentSessionStatus.PENDING)
                        .and("expire_at").greaterThan(clock.instant())))
                    .apply(Update.update("status", PaymentSessionStatus.CANCELLED))
                    .then();

                Mono<Void> restoreStocks = orderItemRepository.findAllByOrderId(order.getId())
                    .filter(OrderItem::stockDeducted)
                    .flatMap(item -> productVariantRepository.restoreStock(
                        item.getProductVariantId(), item.getQuantity()))
                    .then();

                Mono<Void> restoreDiscount = discountService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore discount for expired order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                Mono<Void> restoreCoupons = couponService.restoreUsage(order.getId())
                    .onErrorResume(e -> {
                        log.warn("Failed to restore coupons for expired order {}: {}",
                            order.getId(), e.getMessage());
                        return Mono.empty();
                    });

                Mono<Void> timeline = orderTimelineService.recordEvent(
                    order.getId(),
                    "ORDER_EXPIRED",
                    "ORDER",
                    previousPaymentStatus.name(),
                    OrderPaymentStatus.CANCELLED.name(),
                    "Order expired and cancelled by system",
                    Map.of("orderCode", order.getOrderCode()),
                    "SYSTEM");

                // Errors other than the logged restore failures propagate and roll back this
                // order's transaction.
                return Mono.when(cancelSessions, restoreStocks, restoreDiscount, restoreCoupons, timeline)
                    .then(eventPublisher.publishEvent(
                        source -> new OrderCancelledEvent(source, order.getId())))
                    .as(transactionalOperator::transactional)
                    .thenReturn(order.getId());
            });
    }

    /**
     * Nothing fulfilled is PENDING, fulfilled at or above the total is FULFILLED, and anything in
     * between is PROCESSING. Example: with a total of 5, a fulfilled count of 0 gives PENDING, 1
     * to 4 gives PROCESSING, and 5 or more gives FULFILLED. A total of 0 with 0 fulfilled is
     * PENDING.
     */
    private static OrderFulfillmentStatus determineFulfillmentStatus(
        int totalQuantity, int fulfilledQuantity
    ) {
        if (fulfilledQuantity <= 0) {
            return OrderFulfillmentStatus.PENDING;
        }
        if (fulfilledQuantity >= totalQuantity) {
            return OrderFulfillmentStatus.FULFILLED;
        }
        return OrderFulfillmentStatus.PROCESSING;
    }

    /**
     * Loads the requested variants and keeps the PUBLISHED ones. If fewer remain than ids
     * requested, whether missing or unpublished, the call errors without saying which. The ids are
     * a set, so the sizes compare distinct ids, and an empty set yields an empty map.
     */
    private Mono<Map<Long, ProductVariant>> fetchPublishedProductVariants(
        Set<Long> productVariantIds) {
        return productVariantRepository.findAllById(productVariantIds)
            .filter(variant -> PUBLISHED.equals(variant.getStatus()))
            .collectMap(ProductVariant::getId, Function.identity())
            .filter(l -> l.size() == productVariantIds.size())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.productVariantsNotFound",
                null,
                "One or more product variants not found or not available"
            )));
    }

    /**
     * Same rule for products: every requested product must exist and be PUBLISHED, otherwise
     * productsNotFound.
     */
    private Mono<Map<Long, Product>> fetchPublishedProducts(Set<Long> productIds) {
        return productRepository.findAllById(productIds)
            .filter(p -> Product.ProductStatus.PUBLISHED.equals(p.getStatus()))
            .collectMap(Product::getId, Function.identity())
            .filter(m -> m.size() == productIds.size())
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.order.productsNotFound",
                null,
                "One or more Products not found or not available"
            )));
    }

    /**
     * Resolves the shipping address from the checkout and copies it into the order's own address
     * type.
     */
    private Mono<Order.OrderShippingAddress> resolveShippingAddress(
        Long customerId, CheckoutContext context) {
        // Returns empty when the shipping-required flag is false or null. The caller then stores
        // the order with a null address.
        if (!Boolean.TRUE.equals(context.getIsShippingRequired())) {
            log.debug("No shipping required for the order, skipping address resolution");
            return Mono.empty();
        }

        // Deferred so the checkout fields are read, and the chosen lookup or write is built, only
        // on subscription.
        return Mono.defer(() -> {
                var addressId = context.getSelectedAddressId();
                // A selected saved address takes precedence over any inline address. It must
                // belong to this customer, otherwise NotFoundException is raised.
                if (addressId != null) {
                    log.debug("Resolving shipping address with id: {}", addressId);
                    return userAddressRepository.findByIdAndCustomerId(addressId, customerId)
                        .switchIfEmpty(Mono.error(
                            () -> new NotFoundException(
                                "problemDetail.ecommerce.order.shippingAddressNotFound",
                                new Object[] {addressId},
                                "Shipping address not found: " + addressId)
                        ));
                }

                // Without a selected id, an inline address is required.
                var address = context.getUserAddress();
                if (address == null) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.order.shippingAddressRequired",
                        null,
                        "Shipping address is required for physical products"
                    ));
                }
                // The inline address is stored as a new customer address only when
                // saveAsNewAddress is true; otherwise it goes through convertAndResolve.
                if (Boolean.TRUE.equals(context.getSaveAsNewAddress())) {
                    log.debug("Creating new shipping address for customer: {}", customerId);
                    return userAddressService.create(address, customerId);
                }
                return userAddressService.convertAndResolve(address, customerId);
            })
            .map(OrderServiceImpl::toShippingAddress);
    }

    /**
     * Builds a product variant snapshot for an order item.
     */
    private static OrderItem.ProductVariantSnapshot buildProductVariantSnapshot(
        ProductVariant variant) {
        // A missing spec column becomes an empty list in the snapshot.
        var specValues = Optional.ofNullable(variant.getSpecValues())
            .map(DefaultJsonColumn::getData)
            .orElse(List.of());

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
            .build();
    }

    /**
     * Builds a new address object from the saved address fields, so the order keeps its own copy
     * of the values.
     */
    private static Order.OrderShippingAddress toShippingAddress(UserAddress address) {
        return Order.OrderShippingAddress.builder()
            .firstName(address.getFirstName())
            .lastName(address.getLastName())
            .contactPhone(address.getContactPhone())
            .province(address.getProvince())
            .provinceCode(address.getProvinceCode())
            .city(address.getCity())
            .cityCode(address.getCityCode())
            .district(address.getDistrict())
            .districtCode(address.getDistrictCode())
            .streetAddress(address.getStreetAddress())
            .postalCode(address.getPostalCode())
            .build();
    }

    /**
     * Checks if stock tracking is enabled for a product variant and if sufficient stock is
     * available.
     */
    private static boolean hasSufficientStock(ProductVariant productVariant, int requestedQuantity) {
        if (!Boolean.TRUE.equals(productVariant.getTrackInventory())) {
            return true; // If not tracking inventory, consider it available
        }
        Integer stock = productVariant.getStock();
        return stock != null && stock >= requestedQuantity;
    }

    /**
     * Replaces the clock used for every timestamp and expiry comparison here. A fixed clock makes
     * the expiry, fulfillment and auto-confirm instants predictable.
     */
    void setClock(Clock clock) {
        this.clock = clock;
    }

    private static boolean isPhysicalProductVariant(ProductVariant productVariant) {
        return Boolean.TRUE.equals(productVariant.getIsShippingRequired());
    }

    /**
     * Always restricts results to the customer's own non-deleted orders. Each optional filter is
     * added only when present, and all criteria are combined with AND.
     */
    private Query buildQuery(Long customerId, OrderUcQuery query) {
        var criteria = new ArrayList<Criteria>();
        criteria.add(Criteria.where("customerId").is(customerId));
        criteria.add(Criteria.where("deletedAt").isNull());
        // The pattern has only a leading wildcard, so it matches order codes that end with the
        // keyword. Example: "1234" matches a code ending in 1234 but not one that only contains it
        // in the middle.
        if (StringUtils.hasText(query.keyword())) {
            criteria.add(Criteria.where("orderCode").like("%" + query.keyword()));
        }
        // A null or empty status list adds no filter rather than matching nothing.
        if (!CollectionUtils.isEmpty(query.statuses())) {
            criteria.add(Criteria.where("status").in(query.statuses()));
        }
        if (!CollectionUtils.isEmpty(query.paymentStatuses())) {
            criteria.add(Criteria.where("paymentStatus").in(query.paymentStatuses()));
        }
        if (!CollectionUtils.isEmpty(query.fulfillmentStatuses())) {
            criteria.add(Criteria.where("fulfillmentStatus").in(query.fulfillmentStatuses()));
        }
        return Query.query(Criteria.from(criteria));
    }
}
