/*
 * Builds, validates and prices checkout contexts for a reactive store backend. createContext sends
 * cart requests to createFromCart and buy-now requests to createFromBuyNow;
 * createContextFromSessionCart handles carts kept in the web session. Each builder loads the
 * requested variants and their products, rejects items that fail availability, pricing, stock or
 * limit checks, generates a context id, then runs calculate and the subscription line validation.
 * calculate first resolves subscription price adjustments, then fills one shared CalculateResult
 * in a fixed order: item prices, shipping, totals, order discount, coupons. cleanUpContext removes
 * the bought cart rows or session cart and the stored checkout context once checkout is done.
 */
package run.halo.app.ecommerce.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.util.AlternativeJdkIdGenerator;
import org.springframework.util.IdGenerator;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

import run.halo.app.ecommerce.entity.CartItem;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.model.CalculateResult;
import run.halo.app.ecommerce.model.CalculateResult.ItemPriceDetail;
import run.halo.app.ecommerce.model.CalculateResult.ShippingFeeDetail;
import run.halo.app.ecommerce.model.CheckoutContext;
import run.halo.app.ecommerce.model.CheckoutItemPayload;
import run.halo.app.ecommerce.model.CheckoutSource;
import run.halo.app.ecommerce.model.CouponDetail;
import run.halo.app.ecommerce.model.PrepareCheckoutRequest;
import run.halo.app.ecommerce.model.VerifiedCheckoutItem;
import run.halo.app.ecommerce.repository.CartItemRepository;
import run.halo.app.ecommerce.repository.OrderItemRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.CheckoutService;
import run.halo.app.ecommerce.service.CouponService;
import run.halo.app.ecommerce.service.DiscountService;
import run.halo.app.ecommerce.service.ShippingService;
import run.halo.app.ecommerce.service.ShippingService.ShippingCalculationContext;
import run.halo.app.ecommerce.service.SubscriptionCheckoutService;
import run.halo.app.ecommerce.util.SessionCarts;

/**
 * Service implementation for checkout operations.
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
class CheckoutServiceImpl implements CheckoutService {

    /**
     * Used only to load products for the variants being checked out, through listProducts.
     */
    private final ProductRepository productRepository;

    /**
     * Supplies variant prices, status, stock and limits; every builder and the first calculate
     * overload load variants through it.
     */
    private final ProductVariantRepository productVariantRepository;

    /**
     * Read by createFromCart to fetch the customer's cart lines, and written by cleanUpContext
     * when purchased cart rows are deleted.
     */
    private final CartItemRepository cartItemRepository;

    /**
     * Used only by ensureMaxPerUserNotExceeded to count what a customer has already bought of a
     * variant.
     */
    private final OrderItemRepository orderItemRepository;

    /**
     * Produces the per-group shipping fee details that calculateInternal sums into the shipping
     * total.
     */
    private final ShippingService shippingService;

    /**
     * Provides subscription price adjustments and metadata, the guest purchase guard and the final
     * cart line validation that each builder runs after pricing.
     */
    private final SubscriptionCheckoutService subscriptionCheckoutService;

    /**
     * Resolves the order-level discount, either from an entered code or automatically when no code
     * is given.
     */
    private final DiscountService discountService;

    /**
     * Resolves the customer's selected coupons against the sale total after the order discount is
     * known.
     */
    private final CouponService couponService;

    /**
     * Generates the UUID that becomes each checkout context id.
     */
    private final IdGenerator idGenerator = new AlternativeJdkIdGenerator();

    /**
     * Not final, so the Lombok constructor leaves it alone; id generation is subscribed on this
     * bounded elastic scheduler rather than on the caller's thread.
     */
    private Scheduler scheduler = Schedulers.boundedElastic();

    /**
     * Collects the distinct variant ids of the already verified items, loads them into a map keyed
     * by id and hands off to the context-based overload with the context's own customer id.
     * Variants that no longer exist are simply absent from the map, so their item details get a
     * null productId.
     */
    @Override
    public Mono<CalculateResult> calculate(CheckoutContext context) {
        Set<Long> productVariantIds = context.getItems().stream()
            .map(VerifiedCheckoutItem::getProductVariantId)
            .collect(Collectors.toSet());

        return productVariantRepository.findAllById(productVariantIds)
            .collectMap(ProductVariant::getId)
            .flatMap(variantMap -> calculate(CheckoutCalculateContext.builder()
                .checkoutContext(context)
                .productVariantMap(variantMap)
                .customerId(context.getCustomerId())
                .build()));
    }

    /**
     * Subscription adjustments are resolved first and their metadata is written onto the checkout
     * context before any pricing. This mutates the caller's context, so later readers of that
     * context see the metadata even if pricing then fails.
     */
    @Override
    public Mono<CalculateResult> calculate(CheckoutCalculateContext ctx) {
        var checkoutContext = ctx.checkoutContext();
        return subscriptionCheckoutService.resolveAdjustments(checkoutContext, ctx.customerId())
            .flatMap(adjustments -> {
                checkoutContext.setSubscriptionMetadataByVariantId(adjustments.metadata());
                return calculateInternal(ctx, adjustments);
            });
    }

    /**
     * Only assembles a chain of deferred steps that all write into one CalculateResult; nothing
     * runs until the returned Mono is subscribed, and the chain at the end fixes the order.
     */
    private Mono<CalculateResult> calculateInternal(CheckoutCalculateContext ctx,
        SubscriptionCheckoutService.CheckoutAdjustments adjustments) {
        var checkoutContext = ctx.checkoutContext();
        var productVariantMap = ctx.productVariantMap();

        var result = new CalculateResult();
        // 1. Calculate item price details
        var itemDetails = checkoutContext.getItems().stream()
            .map(item -> {
                // Quantity becomes a BigDecimal so every subtotal below stays in exact decimal
                // arithmetic.
                BigDecimal quantity = new BigDecimal(item.getQuantity());
                // A subscription-adjusted price for this variant replaces the stored item price;
                // variants without an adjustment keep item.getPrice().
                BigDecimal salePrice = adjustments.adjustedPrices()
                    .getOrDefault(item.getProductVariantId(), item.getPrice());
                // A missing, zero or negative original price falls back to the sale price, making
                // that item's discount zero; for example sale price 8.00 with no original price
                // gives original 8.00 and discount 0.
                BigDecimal originalPrice = Optional.ofNullable(item.getOriginalPrice())
                    .filter(p -> p.signum() > 0)
                    .orElse(salePrice);

                // Only the sale subtotal is rounded to two places half-up; the original subtotal
                // keeps full scale. For example original 10.00, sale 8.333 and quantity 3 give
                // 30.00 and 24.999 rounded to 25.00, so the discount is 5.00.
                BigDecimal originalSubtotal = originalPrice.multiply(quantity);
                BigDecimal saleSubtotal = salePrice.multiply(quantity)
                    .setScale(2, java.math.RoundingMode.HALF_UP);
                BigDecimal discountAmount = originalSubtotal.subtract(saleSubtotal);

                // Variant missing from the map yields a null productId rather than an error, since
                // items were verified when the context was built.
                var variant = productVariantMap.get(item.getProductVariantId());
                Long productId = variant != null ? variant.getProductId() : null;

                return ItemPriceDetail.builder()
                    .productVariantId(item.getProductVariantId())
                    .productId(productId)
                    .originalPrice(originalPrice)
                    .salePrice(salePrice)
                    .originalSubtotal(originalSubtotal)
                    .saleSubtotal(saleSubtotal)
                    .discountAmount(discountAmount)
                    .quantity(item.getQuantity())
                    .build();
            })
            .toList();
        // Stored eagerly so the later summarize and coupon steps read the same list; the shipping
        // calculation below also receives this list.
        result.setItemDetails(itemDetails);

        // 2. Calculate shipping
        Flux<CalculateResult.ShippingFeeDetail> calculateShippingFee =
            this.shippingService.calculate(ShippingCalculationContext.builder()
                .checkoutContext(checkoutContext)
                .productVariantMap(productVariantMap)
                .itemDetails(itemDetails)
                .build());

        // 3. Summarize
        Mono<Object> summarize = Mono.fromRunnable(() -> {
            // Runs only after collectList has stored the shipping details, because summarize is
            // chained after it; an empty item list sums to zero.
            BigDecimal saleSubtotal = result.getItemDetails().stream()
                .map(ItemPriceDetail::saleSubtotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal originalSubtotal = result.getItemDetails().stream()
                .map(ItemPriceDetail::originalSubtotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Product-level discount is the sum of the per-item differences between original and
            // rounded sale subtotals.
            BigDecimal productDiscountAmount = itemDetails.stream()
                .map(ItemPriceDetail::discountAmount)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Shipping details are always set before this point, possibly as an empty list, in
            // which case the fee is zero.
            BigDecimal shippingFee = result.getShippingDetails().stream()
                .map(ShippingFeeDetail::shippingFee)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // total discount (product level only at this stage)
            BigDecimal totalDiscountAmount = productDiscountAmount;
            // payable amount = saleSubtotal + shippingFee
            BigDecimal payableAmount = saleSubtotal.add(shippingFee);
            // Totals at this stage leave out the order discount and coupons; those are subtracted
            // from payable later. For example sale subtotal 25.00 plus shipping 5.00 gives payable
            // 30.00.
            result.setSaleTotalAmount(saleSubtotal);
            result.setOriginalTotalAmount(originalSubtotal);
            result.setTotalDiscountAmount(totalDiscountAmount);
            result.setShippingFeeAmount(shippingFee);
            result.setPayableAmount(payableAmount);
        });

        // 4. Apply discount (auto or by code) if sale total > 0
        Mono<Void> applyDiscount = Mono.defer(() -> {
            // Deferred so the sale total read here is the one summarize has just written, not the
            // null present when the chain was assembled.
            BigDecimal saleSubtotal = result.getSaleTotalAmount();
            // Orders with no positive sale total skip discount resolution entirely, leaving all
            // discount fields unset.
            if (saleSubtotal == null || saleSubtotal.signum() <= 0) {
                return Mono.empty();
            }
            // The discount code may be null or blank, which the error handling below treats as
            // automatic resolution.
            return discountService.resolveDiscount(
                checkoutContext.getDiscountCode(),
                ctx.customerId(),
                saleSubtotal,
                itemDetails
            ).doOnNext(discountResponse -> {
                BigDecimal discountAmt = discountResponse.getCalculatedDiscountAmount();
                // A zero or missing calculated discount is ignored, so the discount fields stay
                // null and the coupon step sees no order discount.
                if (discountAmt == null || discountAmt.signum() <= 0) {
                    return;
                }
                // Payable is reduced by the discount; continuing the example, 30.00 minus a 3.00
                // discount gives 27.00.
                result.setDiscountId(discountResponse.getId());
                result.setDiscountAmount(discountAmt);
                result.setDiscountName(discountResponse.getName());
                result.setDiscountCode(discountResponse.getCode());
                // recalculate payable
                result.setPayableAmount(result.getPayableAmount().subtract(discountAmt));
            })
                .onErrorResume(e -> {
                    // Swallow errors only for auto discount resolution (code absent).
                    String code = checkoutContext.getDiscountCode();
                    // Failures of automatic resolution are logged and dropped so checkout still
                    // proceeds; when the customer entered a code, the error propagates and fails
                    // the calculation.
                    if (code == null || code.isBlank()) {
                        log.debug("Automatic discount resolution failed, skipping: {}",
                            e.getMessage());
                        return Mono.empty();
                    }
                    return Mono.error(e);
                })
                .then();
        });

        // 5. Apply coupons if any
        Mono<Void> applyCoupons = Mono.defer(() -> {
            // On both early exits below the rejected coupon list is set to an empty list rather
            // than left null.
            var couponIds = checkoutContext.getCustomerCouponIds();
            if (couponIds == null || couponIds.isEmpty()) {
                result.setRejectedCoupons(List.of());
                return Mono.empty();
            }
            // Deferred like the discount step, so this sale total is the summarized one.
            BigDecimal saleSubtotal = result.getSaleTotalAmount();
            if (saleSubtotal == null || saleSubtotal.signum() <= 0) {
                result.setRejectedCoupons(List.of());
                return Mono.empty();
            }
            // Reads what the discount step stored, which is why coupons must run after it; the
            // flag is only true when a positive discount was actually applied.
            boolean hasOrderDiscount = result.getDiscountId() != null
                && result.getDiscountAmount() != null
                && result.getDiscountAmount().signum() > 0;
            return couponService.resolveCoupons(couponIds, saleSubtotal,
                result.getItemDetails(), hasOrderDiscount)
                .doOnNext(resolution -> {
                    // All applied coupon discounts are summed and subtracted from payable at once;
                    // continuing the example, 27.00 minus 2.00 in coupons gives 25.00. If
                    // resolveCoupons completes empty, none of these fields are set.
                    BigDecimal totalCouponDiscount = resolution.appliedCoupons().stream()
                        .map(CouponDetail::discountAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                    result.setCouponDiscountAmount(totalCouponDiscount);
                    result.setAppliedCoupons(resolution.appliedCoupons());
                    result.setRejectedCoupons(resolution.rejectedCoupons());
                    result.setPayableAmount(
                        result.getPayableAmount().subtract(totalCouponDiscount));
                })
                .then();
        });

        // then subscribes each step only after the previous one completes, so shipping, totals,
        // discount and coupons run strictly in this order; an error in any step ends the chain and
        // no result is emitted.
        return calculateShippingFee.collectList()
            .doOnNext(result::setShippingDetails)
            .then(summarize)
            .then(applyDiscount)
            .then(applyCoupons)
            .thenReturn(result);
    }

    /**
     * Dispatches on the request source; cart checkout needs a known customer, while buy-now
     * accepts a null customer for guests.
     */
    @Override
    public Mono<CheckoutContext> createContext(@Nullable Long customerId,
        PrepareCheckoutRequest request) {
        var source = request.source();
        return switch (source) {
            case CART -> {
                // Cart rows are looked up by customer, so a guest cannot use the stored cart path.
                if (customerId == null) {
                    yield Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.customerIdRequired", null,
                        "Customer id must be provided for cart checkout source."));
                }
                yield createFromCart(customerId, request);
            }
            case BUY_NOW -> createFromBuyNow(customerId, request);
            // Any other source fails with a bad request that carries the source value.
            default -> Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.unsupportedSource", new Object[] {source},
                "Unsupported checkout source: %s".formatted(source)));
        };
    }

    /**
     * Builds a cart context from lines stored in the web session. Here each payload's cartItemId
     * is matched against session line variant ids, quantities come from the session lines, no
     * customer id is set, and no per-user limit check runs.
     */
    @Override
    public Mono<CheckoutContext> createContextFromSessionCart(PrepareCheckoutRequest request,
        List<SessionCarts.Line> sessionLines) {
        // A null item list is treated as empty and rejected with the same error.
        List<CheckoutItemPayload> items = request.items() == null ? List.of() : request.items();
        if (items.isEmpty()) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.cartMustHaveItems", null,
                "Cart source must have at least one checkout item."));
        }
        boolean invalid = items.stream().anyMatch(item -> !isValidId(item.cartItemId()));
        if (invalid) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.invalidCartItem", null,
                "Invalid cart id or quantity for cart checkout items."));
        }
        // Keyed by variant id; if two session lines share a variant, the first one is kept.
        Map<Long, SessionCarts.Line> sessionByVariant = sessionLines.stream()
            .collect(java.util.stream.Collectors.toMap(SessionCarts.Line::variantId,
                java.util.function.Function.identity(), (left, right) -> left));
        Set<Long> requestedIds = items.stream().map(CheckoutItemPayload::cartItemId)
            .collect(java.util.stream.Collectors.toSet());
        // Rejects duplicate ids in the request and ids absent from the session cart; for example a
        // request for [5, 5] gives a set of size 1 against 2 items and fails.
        if (requestedIds.size() != items.size() || requestedIds.stream()
            .anyMatch(id -> !sessionByVariant.containsKey(id))) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.invalidCartItem", null,
                "Invalid cart id or quantity for cart checkout items."));
        }

        // Loads the requested variants, then the products of those variants, and pairs both maps
        // in a tuple.
        return productVariantRepository.findAllById(requestedIds)
            .collectMap(ProductVariant::getId)
            .zipWhen(variantMap -> {
                Set<Long> productIds = variantMap.values().stream()
                    .map(ProductVariant::getProductId)
                    .collect(java.util.stream.Collectors.toSet());
                return listProducts(productIds);
            })
            .flatMap(tuple -> {
                Map<Long, ProductVariant> variantMap = tuple.getT1();
                Map<Long, Product> productMap = tuple.getT2();
                // This toMap has no merge function, which is fine here because duplicate ids were
                // already rejected above.
                Map<Long, CheckoutItemPayload> itemByVariant = items.stream()
                    .collect(java.util.stream.Collectors
                        .toMap(CheckoutItemPayload::cartItemId, java.util.function.Function.identity()));

                var verifiedItems = new ArrayList<VerifiedCheckoutItem>(items.size());
                boolean isShippingRequired = false;
                var inquiryVariantIds = new ArrayList<Long>();
                // Iterates the id set, so verified items follow set order rather than request
                // order. Checks run in a fixed order and the first failing item ends the whole
                // request.
                for (Long variantId : requestedIds) {
                    SessionCarts.Line sessionLine = sessionByVariant.get(variantId);
                    ProductVariant variant = variantMap.get(variantId);
                    if (variant == null) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantNotExist",
                            new Object[] {variantId},
                            "The product variant with id " + variantId + " does not exist."));
                    }
                    // Only published variants can be bought; any other status is rejected.
                    if (!ProductVariant.ProductVariantStatus.PUBLISHED.equals(variant.getStatus())) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantNotAvailable",
                            new Object[] {variant.getId()},
                            "The product variant with id " + variant.getId()
                                + " is not available for purchase."));
                    }
                    Product product = productMap.get(variant.getProductId());
                    if (product == null) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productNotExist",
                            new Object[] {variant.getProductId()},
                            "The product with id " + variant.getProductId() + " does not exist."));
                    }
                    // The owning product must also be published, independently of the variant
                    // status.
                    if (!Product.ProductStatus.PUBLISHED.equals(product.getStatus())) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productNotAvailable",
                            new Object[] {product.getId()},
                            "The product with id " + product.getId()
                                + " is not available for purchase."));
                    }
                    // Inquiry-priced variants are collected rather than failing immediately, so
                    // all of them are reported together, provided no other check fails first.
                    if (ProductVariant.PricingType.INQUIRY.equals(variant.getPricingType())) {
                        inquiryVariantIds.add(variant.getId());
                    }
                    // Since && binds tighter than ||, shipping is required when the variant flag
                    // is true, or when the flag is null and the product is physical. One such item
                    // makes the whole order require shipping.
                    if (Boolean.TRUE.equals(variant.getIsShippingRequired())
                        || variant.getIsShippingRequired() == null
                        && product.getProductType() == Product.ProductType.PHYSICAL) {
                        isShippingRequired = true;
                    }
                    // Quantity comes from the session line, not from the request payload.
                    int quantity = sessionLine.quantity();
                    // Stock is checked before the per-order maximum, so a line failing both
                    // reports the stock error.
                    if (!hasSufficientStock(variant, quantity)) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantNotEnoughStock",
                            new Object[] {variant.getId()},
                            "The product variant with id " + variant.getId()
                                + " does not have enough stock."));
                    }
                    if (exceedsMaxPerOrder(variant, quantity)) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantExceedsMaxPerOrder",
                            new Object[] {variant.getId(), variant.getMaxPerOrder()},
                            "The product variant with id " + variant.getId()
                                + " allows at most " + variant.getMaxPerOrder() + " per order."));
                    }
                    verifiedItems.add(VerifiedCheckoutItem.builder()
                        .productVariantId(variant.getId())
                        .selectedShippingRateId(
                            itemByVariant.get(variantId).selectedShippingRateId())
                        .originalPrice(variant.getOriginalPrice())
                        .price(variant.getPrice())
                        .quantity(quantity)
                        .build());
                }

                // Raised only after the loop, listing every inquiry-priced variant found.
                if (!inquiryVariantIds.isEmpty()) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.inquiryProductNotAvailable",
                        new Object[] {inquiryVariantIds},
                        "The following product variants require contacting sales for pricing: "
                            + inquiryVariantIds));
                }

                // Effectively final copy so the lambdas below can capture the flag.
                boolean shippingRequired = isShippingRequired;
                // The guest guard runs unconditionally because a session cart context has no
                // customer. The id is generated off-thread, the context is marked as a session
                // cart so cleanup clears the session, then it is priced without a customer id and
                // validated with a null customer.
                return subscriptionCheckoutService.rejectGuestPurchase(verifiedItems)
                    .then(Mono.fromCallable(this.idGenerator::generateId)
                        .subscribeOn(this.scheduler))
                    .map(id -> {
                        var context = new CheckoutContext();
                        context.setId(id.toString());
                        context.setSource(CheckoutSource.CART);
                        context.setSessionCart(true);
                        context.setItems(verifiedItems);
                        context.setIsShippingRequired(shippingRequired);
                        context.setSelectedAddressId(request.selectedAddressId());
                        return context;
                    })
                    .flatMap(context -> calculate(CheckoutCalculateContext.builder()
                        .checkoutContext(context)
                        .productVariantMap(variantMap)
                        .build())
                        .doOnNext(context::setCalculateResult)
                        .thenReturn(context))
                    .flatMap(context -> subscriptionCheckoutService
                        .validateCartLines(context.getItems(), null)
                        .thenReturn(context));
            });
    }

    /**
     * Rechecks per-user limits for a priced context; guests and contexts without items pass
     * without checks.
     */
    @Override
    public Mono<Void> ensurePurchaseLimits(CheckoutContext context) {
        Long customerId = context.getCustomerId();
        if (customerId == null || context.getItems() == null) {
            return Mono.empty();
        }
        // One check per item; a variant that no longer exists yields an empty findById, so its
        // check simply completes.
        List<Mono<Void>> checks = context.getItems().stream()
            .map(item -> productVariantRepository.findById(item.getProductVariantId())
                .flatMap(
                    variant -> ensureMaxPerUserNotExceeded(customerId, variant, item.getQuantity()))
            )
            .toList();
        // Mono.when subscribes all checks together and fails with the first error.
        return Mono.when(checks);
    }

    /**
     * Session-cart contexts clear the session cart and the stored checkout context, touching no
     * database rows.
     */
    @Override
    public Mono<Void> cleanUpContext(ServerWebExchange exchange, CheckoutContext context) {
        if (Boolean.TRUE.equals(context.getSessionCart())) {
            return exchange.getSession()
                .doOnNext(session -> {
                    SessionCarts.clear(session);
                    CheckoutService.removeCheckoutContextFromSession(session);
                })
                .then();
        }

        // Only cart-source contexts delete rows; the filter lets buy-now contexts pass straight
        // through to the session cleanup.
        Mono<Void> cleanUpCartItems = Mono.just(context)
            .filter(c -> CheckoutSource.CART.equals(context.getSource()))
            .flatMap(c -> {
                // Items without a cart item id or with a non-positive id are skipped.
                Set<Long> cartItemIds = c.getItems().stream()
                    .map(VerifiedCheckoutItem::getCartItemId)
                    .filter(Objects::nonNull)
                    .filter(id -> id > 0)
                    .collect(Collectors.toSet());
                if (cartItemIds.isEmpty()) {
                    return Mono.empty();
                }
                log.debug("Cleaning up cart items with ids: {}", cartItemIds);
                return cartItemRepository.deleteAllById(cartItemIds);
            });

        // Removes the stored checkout context from the web session for both database-cart and
        // buy-now checkouts.
        Mono<WebSession> cleanUpSession =
            exchange.getSession()
                .doOnNext(CheckoutService::removeCheckoutContextFromSession);

        // Cart rows are deleted first; if deletion fails, the chain stops and the checkout context
        // stays in the session.
        return cleanUpCartItems
            .then(cleanUpSession)
            .then();
    }

    /**
     * Builds a context for buying variants directly. Quantities come from the request and are
     * validated here, and the customer id may be null for guests.
     */
    private Mono<CheckoutContext> createFromBuyNow(@Nullable Long customerId,
        PrepareCheckoutRequest request) {
        List<CheckoutItemPayload> items = request.items();
        if (items.isEmpty()) {
            // Buy now source must have at least one item
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.buyNowMustHaveOneItem", null,
                "Buy now source must have at least one checkout item."));
        }

        // Distinct variant ids, used to detect duplicates and to load the variants.
        Set<Long> variantIds = items.stream().map(CheckoutItemPayload::productVariantId)
            .collect(Collectors.toSet());
        // Buy-now items carry their own quantity, so it is validated here. Cart paths take the
        // quantity from the stored line instead. Each variant may appear only once, so its limits
        // apply to the whole quantity.
        boolean invalid = items.stream().anyMatch(item -> !isValidId(item.productVariantId())
            || !isValidQuantity(item.quantity())) || variantIds.size() != items.size();
        // Rejected for a non-positive or null variant id, a null or non-positive quantity, or a
        // repeated variant; two items for variant 7 give a set of size 1 against 2 items.
        if (invalid) {
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.invalidBuyNowItem", null,
                "Invalid product variant id or quantity for buy now checkout item."));
        }
        // Loads the variants, then the products of the variants found, and pairs the two maps in a
        // tuple.
        return productVariantRepository.findAllById(variantIds)
            .collectMap(ProductVariant::getId)
            .zipWhen(variantMap -> {
                Set<Long> productIds = variantMap.values().stream()
                    .map(ProductVariant::getProductId)
                    .collect(Collectors.toSet());
                return listProducts(productIds);
            })
            .flatMap(tuple2 -> {
                Map<Long, ProductVariant> variantMap = tuple2.getT1();
                Map<Long, Product> productMap = tuple2.getT2();

                var verifiedItems = new ArrayList<VerifiedCheckoutItem>(items.size());
                boolean isShippingRequired = false;
                var inquiryVariantIds = new ArrayList<Long>();
                var maxPerUserChecks = new ArrayList<Mono<Void>>();
                // Walks the request items in order; the first failing item ends the whole request.
                for (CheckoutItemPayload item : items) {
                    var variant = variantMap.get(item.productVariantId());
                    // Missing and unpublished variants share one error, unlike the cart paths
                    // which report them separately.
                    if (variant == null || !ProductVariant.ProductVariantStatus.PUBLISHED.equals(
                        variant.getStatus())) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantNotExistOrNotAvailable",
                            new Object[] {item.productVariantId()},
                            "The product variant with id " + item.productVariantId()
                                + " does not exist or is not available."));
                    }
                    var product = productMap.get(variant.getProductId());
                    // Likewise one error covers a missing or unpublished product.
                    if (product == null || !Product.ProductStatus.PUBLISHED.equals(
                        product.getStatus())) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productNotExistOrNotAvailable",
                            new Object[] {variant.getProductId()},
                            "The product with id " + variant.getProductId()
                                + " does not exist or is not available."));
                    }
                    if (ProductVariant.PricingType.INQUIRY.equals(variant.getPricingType())) {
                        inquiryVariantIds.add(variant.getId());
                    }
                    // An explicit variant flag wins; only a null flag falls back to the product
                    // being physical.
                    if (variant.getIsShippingRequired() == null) {
                        var productType = product.getProductType();
                        if (productType == Product.ProductType.PHYSICAL) {
                            isShippingRequired = true;
                        }
                    } else if (Boolean.TRUE.equals(variant.getIsShippingRequired())) {
                        isShippingRequired = true;
                    }
                    Integer quantity = item.quantity();
                    // Stock is checked before the per-order maximum, so a line failing both
                    // reports the stock error.
                    if (!hasSufficientStock(variant, quantity)) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantNotEnoughStock",
                            new Object[] {variant.getId()},
                            "The product variant with id " + variant.getId()
                                + " does not have enough stock."));
                    }
                    if (exceedsMaxPerOrder(variant, quantity)) {
                        return Mono.error(() -> new BadRequestException(
                            "problemDetail.ecommerce.checkout.productVariantExceedsMaxPerOrder",
                            new Object[] {variant.getId(), variant.getMaxPerOrder()},
                            "The product variant with id " + variant.getId()
                                + " allows at most " + variant.getMaxPerOrder() + " per order."));
                    }
                    // Only assembled here; the order history query runs when Mono.when subscribes
                    // below, and for guests or variants without a per-user limit it completes at
                    // once.
                    maxPerUserChecks.add(ensureMaxPerUserNotExceeded(customerId, variant, quantity));
                    var verifiedItem = VerifiedCheckoutItem.builder()
                        .productVariantId(variant.getId())
                        .price(variant.getPrice())
                        .originalPrice(variant.getOriginalPrice())
                        .quantity(quantity)
                        .selectedShippingRateId(item.selectedShippingRateId())
                        .build();
                    verifiedItems.add(verifiedItem);
                }

                if (!inquiryVariantIds.isEmpty()) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.inquiryProductNotAvailable",
                        new Object[] {inquiryVariantIds},
                        "The following product variants require contacting sales for pricing: "
                            + inquiryVariantIds));
                }

                boolean finalIsShippingRequired = isShippingRequired;

                // The subscription guest guard applies only when there is no customer.
                Mono<Void> guestSubscriptionGuard = customerId == null
                    ? this.subscriptionCheckoutService.rejectGuestPurchase(verifiedItems)
                    : Mono.empty();

                // Order of steps: guest guard, per-user checks, off-thread id generation, context
                // creation, pricing with the customer id, then subscription validation of the
                // priced items.
                return guestSubscriptionGuard
                    .then(Mono.when(maxPerUserChecks))
                    .then(Mono.fromCallable(this.idGenerator::generateId)
                        .subscribeOn(this.scheduler)
                        .map(id -> {
                            var context = new CheckoutContext();
                            context.setId(id.toString());
                            context.setCustomerId(customerId);
                            context.setSource(CheckoutSource.BUY_NOW);
                            context.setItems(verifiedItems);
                            context.setIsShippingRequired(finalIsShippingRequired);
                            context.setSelectedAddressId(request.selectedAddressId());
                            return context;
                        })
                        .flatMap(context -> calculate(CheckoutCalculateContext.builder()
                            .checkoutContext(context)
                            .productVariantMap(variantMap)
                            .customerId(customerId)
                            .build())
                            .doOnNext(context::setCalculateResult)
                            .thenReturn(context))
                        // Validate subscription semantics
                        .flatMap(context -> this.subscriptionCheckoutService
                            .validateCartLines(context.getItems(), customerId)
                            .thenReturn(context)));

            });

    }

    /**
     * customerId is non-null here because createContext rejects cart checkout without one.
     * Quantities come from the stored cart lines, not from the payload.
     */
    private Mono<CheckoutContext> createFromCart(Long customerId, PrepareCheckoutRequest request) {
        List<CheckoutItemPayload> items = request.items();
        if (items.isEmpty()) {
            // Cart source must have at least one item
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.cartMustHaveItems", null,
                "Cart source must have at least one checkout item."));
        }

        // Distinct requested cart item ids, compared with the item count to detect duplicates.
        Set<Long> cartItemIds = items.stream()
            .map(CheckoutItemPayload::cartItemId)
            .collect(Collectors.toSet());
        boolean invalid = items.stream().anyMatch(item -> !isValidId(item.cartItemId()))
            || cartItemIds.size() != items.size();
        if (invalid) {
            // Invalid payload: cartItemId must be positive, and each cart line may appear once
            return Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.checkout.invalidCartItem", null,
                "Invalid cart id or quantity for cart checkout items."));
        }

        // Only rows owned by this customer are returned; requested ids that match no such row
        // produce no verified item.
        return cartItemRepository.findAllByCustomerIdAndIdIn(customerId, cartItemIds)
            .collectList()
            .flatMap(cartItems -> {
                // Variant ids of the fetched cart rows, used to load variants and then their
                // products.
                Set<Long> productVariantIds = cartItems.stream()
                    .map(CartItem::getProductVariantId)
                    .collect(Collectors.toSet());

                return productVariantRepository.findAllById(productVariantIds)
                    .collectMap(ProductVariant::getId)
                    .zipWhen(variantMap -> {
                        Set<Long> productIds = variantMap.values()
                            .stream()
                            .map(ProductVariant::getProductId)
                            .collect(Collectors.toSet());
                        return listProducts(productIds);
                    })
                    .flatMap(tuple2 -> {
                        Map<Long, ProductVariant> variantMap = tuple2.getT1();
                        Map<Long, Product> productMap = tuple2.getT2();

                        var verifiedItems = new ArrayList<VerifiedCheckoutItem>(cartItems.size());
                        // No merge function is needed since duplicate cart item ids were rejected
                        // earlier.
                        Map<Long, CheckoutItemPayload> itemMap = items.stream()
                            .collect(Collectors.toMap(CheckoutItemPayload::cartItemId,
                                Function.identity()));
                        boolean isShippingRequired = false;

                        var inquiryVariantIds = new ArrayList<Long>();
                        var maxPerUserChecks = new ArrayList<Mono<Void>>();
                        // Walks the rows in the order the repository returns them; the first
                        // failing row ends the whole request.
                        for (CartItem cartItem : cartItems) {
                            var variant = variantMap.get(cartItem.getProductVariantId());
                            if (variant == null) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productVariantNotExist",
                                    new Object[] {cartItem.getProductVariantId()},
                                    "The product variant with id " + cartItem.getProductVariantId()
                                        + " does not exist."));
                            }
                            if (!ProductVariant.ProductVariantStatus.PUBLISHED.equals(
                                variant.getStatus())) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productVariantNotAvailable",
                                    new Object[] {variant.getId()},
                                    "The product variant with id " + variant.getId()
                                        + " is not available for purchase."));
                            }
                            var product = productMap.get(variant.getProductId());
                            if (product == null) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productNotExist",
                                    new Object[] {variant.getProductId()},
                                    "The product with id " + variant.getProductId()
                                        + " does not exist."));
                            }
                            if (!Product.ProductStatus.PUBLISHED.equals(product.getStatus())) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productNotAvailable",
                                    new Object[] {product.getId()},
                                    "The product with id " + product.getId()
                                        + " is not available for purchase."));
                            }
                            if (ProductVariant.PricingType.INQUIRY.equals(
                                variant.getPricingType())) {
                                inquiryVariantIds.add(variant.getId());
                            }
                            // An explicit variant flag wins; only a null flag falls back to the
                            // product being physical.
                            if (variant.getIsShippingRequired() == null) {
                                var productType = product.getProductType();
                                if (productType == Product.ProductType.PHYSICAL) {
                                    isShippingRequired = true;
                                }
                            } else {
                                // Unboxing is safe in this branch because the flag was checked to
                                // be non-null.
                                if (variant.getIsShippingRequired()) {
                                    isShippingRequired = true;
                                }
                            }

                            var price = variant.getPrice();
                            // The lookup finds an entry because every fetched row was queried by
                            // one of the payload's cart item ids.
                            var selectedShippingRateId =
                                itemMap.get(cartItem.getId()).selectedShippingRateId();
                            var quantity = cartItem.getQuantity();
                            var verifiedItem = VerifiedCheckoutItem.builder()
                                .productVariantId(variant.getId())
                                .selectedShippingRateId(selectedShippingRateId)
                                .cartItemId(cartItem.getId())
                                .originalPrice(variant.getOriginalPrice())
                                .price(price)
                                .quantity(quantity)
                                .build();
                            // Added before the stock and limit checks, but any failure below fails
                            // the whole Mono, so the partial list is never used.
                            verifiedItems.add(verifiedItem);
                            if (!hasSufficientStock(variant, quantity)) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productVariantNotEnoughStock",
                                    new Object[] {variant.getId()},
                                    "The product variant with id " + variant.getId()
                                        + " does not have enough stock."));
                            }
                            if (exceedsMaxPerOrder(variant, quantity)) {
                                return Mono.error(() -> new BadRequestException(
                                    "problemDetail.ecommerce.checkout.productVariantExceedsMaxPerOrder",
                                    new Object[] {variant.getId(), variant.getMaxPerOrder()},
                                    "The product variant with id " + variant.getId()
                                        + " allows at most " + variant.getMaxPerOrder()
                                        + " per order."));
                            }
                            // Per-user checks are only queued for variants that define a limit;
                            // the helper repeats the same null checks.
                            if (customerId != null && variant.getMaxPerUser() != null) {
                                maxPerUserChecks.add(ensureMaxPerUserNotExceeded(
                                    customerId, variant, quantity));
                            }
                        }

                        // Raised only after every row passed the earlier checks, listing every
                        // inquiry-priced variant found.
                        if (!inquiryVariantIds.isEmpty()) {
                            return Mono.error(() -> new BadRequestException(
                                "problemDetail.ecommerce.checkout.inquiryProductNotAvailable",
                                new Object[] {inquiryVariantIds},
                                "The following product variants require contacting sales for pricing: "
                                    + inquiryVariantIds));
                        }
                        boolean finalIsShippingRequired = isShippingRequired;

                        // Per-user checks run together first, then id generation, context
                        // creation, pricing and subscription validation.
                        return Mono.when(maxPerUserChecks)
                            .then(Mono.fromCallable(this.idGenerator::generateId)
                                .subscribeOn(this.scheduler)
                                .map(id -> {
                                    var context = new CheckoutContext();
                                    context.setId(id.toString());
                                    context.setCustomerId(customerId);
                                    context.setSource(CheckoutSource.CART);
                                    context.setItems(verifiedItems);
                                    context.setIsShippingRequired(finalIsShippingRequired);
                                    context.setSelectedAddressId(request.selectedAddressId());
                                    return context;
                                })
                                .flatMap(context -> calculate(CheckoutCalculateContext.builder()
                                    .checkoutContext(context)
                                    .productVariantMap(variantMap)
                                    .customerId(customerId)
                                    .build())
                                    .doOnNext(context::setCalculateResult)
                                    .thenReturn(context))
                                .flatMap(context -> this.subscriptionCheckoutService
                                    .validateCartLines(context.getItems(), customerId)
                                    .thenReturn(context)));
                    });
            });
    }

    /**
     * Products are mapped by id; ids with no product are simply absent, which callers treat as a
     * missing product.
     */
    private Mono<Map<Long, Product>> listProducts(Collection<Long> productIds) {
        return productRepository.findAllById(productIds)
            .collectMap(Product::getId);
    }

    /**
     * Variants that do not track inventory always pass. Tracked variants with a null stock always
     * fail; with stock 3, a request for 3 passes and a request for 4 fails.
     */
    private static boolean hasSufficientStock(ProductVariant variant, Integer requestedQuantity) {
        if (!Boolean.TRUE.equals(variant.getTrackInventory())) {
            return true;
        }
        Integer stock = variant.getStock();
        return stock != null && stock >= requestedQuantity;
    }

    /**
     * A null limit or null quantity never counts as exceeding; with a maximum of 2, a quantity of
     * 3 exceeds it.
     */
    private static boolean exceedsMaxPerOrder(ProductVariant variant, Integer quantity) {
        Integer maxPerOrder = variant.getMaxPerOrder();
        return maxPerOrder != null && quantity != null && quantity > maxPerOrder;
    }

    /**
     * Guests and variants without a per-user limit skip the history query and complete at once.
     */
    private Mono<Void> ensureMaxPerUserNotExceeded(@Nullable Long customerId,
        ProductVariant variant, Integer requestedQuantity) {
        Integer maxPerUser = variant.getMaxPerUser();
        if (customerId == null || maxPerUser == null) {
            return Mono.empty();
        }
        return orderItemRepository
            .findAllPurchasedByCustomerIdAndProductVariantId(customerId, variant.getId())
            .collectList()
            .flatMap(orderItems -> {
                // Subtract refunded quantity so customer can repurchase after refund
                long purchasedQuantity = orderItems.stream()
                    .mapToLong(item -> (long) item.getQuantity()
                        - Optional.ofNullable(item.getRefundedQuantity()).orElse(0))
                    .sum();
                // Purchased quantity is summed as a long, net of refunds; for example past orders
                // of 3 with 1 refunded and 2 give 4, so with a limit of 5 a request for 2 makes 6
                // and fails.
                if (purchasedQuantity + requestedQuantity > maxPerUser) {
                    return Mono.error(() -> new BadRequestException(
                        "problemDetail.ecommerce.checkout.productVariantExceedsMaxPerUser",
                        new Object[] {variant.getId(), maxPerUser},
                        "The product variant with id " + variant.getId()
                            + " allows at most " + maxPerUser + " per customer."));
                }
                return Mono.empty();
            });
    }

    /**
     * Quantities must be present and at least 1.
     */
    private static boolean isValidQuantity(Integer quantity) {
        return quantity != null && quantity > 0;
    }

    /**
     * Ids must be present and positive.
     */
    private static boolean isValidId(Long id) {
        return id != null && id > 0;
    }

}
