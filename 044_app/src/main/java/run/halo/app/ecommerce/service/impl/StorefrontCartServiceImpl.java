/*
 * Serves storefront cart calls for both signed-in customers and guests. Each public method first
 * checks authentication. A signed-in caller is resolved to a customer id, any guest lines left in
 * the web session are moved into the stored cart, and the call is then handed to CartService. A
 * guest instead works on lines kept in the WebSession through SessionCarts, with variant and
 * product data looked up from the repositories. Guest lines are keyed by variant id, so the id a
 * guest passes to update or delete is a variant id. Guest quantities are bounded by a per-line cap
 * and by the variant's per-order maximum.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.exception.ConflictException;
import run.halo.app.ecommerce.model.CartItemCreateRequest;
import run.halo.app.ecommerce.model.CartItemResponse;
import run.halo.app.ecommerce.model.CartItemUpdateRequest;
import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.ecommerce.model.ProductVariantResponse;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.repository.SubscriptionPlanRepository;
import run.halo.app.ecommerce.service.CartService;
import run.halo.app.ecommerce.service.CustomerService;
import run.halo.app.ecommerce.service.StorefrontCartService;
import run.halo.app.ecommerce.util.SecurityUtils;
import run.halo.app.ecommerce.util.SessionCarts;
import run.halo.app.ecommerce.util.SessionCarts.Line;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
class StorefrontCartServiceImpl implements StorefrontCartService {

    /**
     * Per-line quantity cap used when merging guest lines and when a guest adds items; for
     * example, a session line of 1200 is merged as 999.
     */
    private static final int MAX_CART_ITEM_QUANTITY = 999;

    private final CartService cartService;
    private final CustomerService customerService;
    private final ProductVariantRepository productVariantRepository;
    private final ProductRepository productRepository;
    private final SubscriptionPlanRepository subscriptionPlanRepository;

    @Override
    public Flux<CartItemResponse> list(ServerWebExchange exchange) {
        // The merge runs on every signed-in call, so the session cart is emptied the first time a
        // guest signs in and uses the cart.
        return SecurityUtils.isAuthenticated()
            .flatMapMany(authenticated -> authenticated
                ? customerId()
                    .flatMapMany(customerId -> mergeSession(exchange, customerId)
                        .thenMany(cartService.listCartItems(customerId)))
                : listSession(exchange));
    }

    @Override
    public Mono<CartItemResponse> add(ServerWebExchange exchange, CartItemCreateRequest request) {
        return SecurityUtils.isAuthenticated()
            .flatMap(authenticated -> authenticated
                ? customerId()
                    .flatMap(customerId -> mergeSession(exchange, customerId)
                        .then(cartService.createCartItem(customerId, request)))
                : addToSession(exchange, request));
    }

    @Override
    public Mono<CartItemResponse> update(ServerWebExchange exchange, long id,
        CartItemUpdateRequest request) {
        return SecurityUtils.isAuthenticated()
            .flatMap(authenticated -> authenticated
                ? customerId()
                    .flatMap(customerId -> mergeSession(exchange, customerId)
                        .then(cartService.updateCartItem(id, customerId, request)))
                : updateSession(exchange, id, request.quantity()));
    }

    @Override
    public Mono<Void> delete(ServerWebExchange exchange, long id) {
        return SecurityUtils.isAuthenticated()
            .flatMap(authenticated -> authenticated
                ? customerId()
                    .flatMap(customerId -> mergeSession(exchange, customerId)
                        .then(cartService.deleteCartItem(id, customerId)))
                : deleteSession(exchange, id));
    }

    /**
     * When no current username is available, this completes empty, and so does the public call
     * that relies on it.
     */
    private Mono<Long> customerId() {
        return SecurityUtils.currentUsername()
            .flatMap(customerService::ensureCustomerByUserId)
            .map(Customer::getId);
    }

    // Moves the guest cart kept in the session into the customer's cart, then empties the session cart.
    private Mono<Void> mergeSession(ServerWebExchange exchange, Long customerId) {
        // Lines are sent one at a time, in session order, through concatMap. The session is
        // cleared only after every line is created, so a failing line leaves the whole session
        // cart in place, and a later call submits the earlier lines again.
        return exchange.getSession()
            .flatMap(session -> {
                var lines = SessionCarts.read(session);
                // With no guest lines the session is not written at all.
                if (lines.isEmpty()) {
                    return Mono.empty();
                }
                return Flux.fromIterable(lines)
                    .concatMap(line -> cartService.createCartItem(customerId,
                        new CartItemCreateRequest(line.variantId(),
                            Math.min(line.quantity(), MAX_CART_ITEM_QUANTITY))))
                    .then(Mono.fromRunnable(() -> SessionCarts.clear(session)));
            });
    }

    private Flux<CartItemResponse> listSession(ServerWebExchange exchange) {
        return exchange.getSession()
            .flatMapMany(session -> {
                var lines = SessionCarts.read(session);
                if (lines.isEmpty()) {
                    return Flux.empty();
                }
                // Uses distinct variant ids so that each variant is loaded once, then loads the
                // products of the variants that were found.
                var variantIds = lines.stream()
                    .map(Line::variantId)
                    .collect(Collectors.toSet());
                return productVariantRepository.findAllById(variantIds)
                    .collectList()
                    .flatMapMany(variants -> {
                        var productIds = variants.stream()
                            .map(ProductVariant::getProductId)
                            .collect(Collectors.toSet());
                        return productRepository.findAllById(productIds)
                            .collectList()
                            .flatMapMany(products -> {
                                var variantMap = variants.stream()
                                    .collect(Collectors.toMap(ProductVariant::getId,
                                        Function.identity()));
                                var productMap = products.stream()
                                    .collect(Collectors.toMap(Product::getId,
                                        Function.identity()));
                                // The output keeps session order. Lines whose variant no longer
                                // exists are dropped. A variant whose product is missing still
                                // yields an item, with a null product passed to toSessionResponse.
                                return Flux.fromIterable(lines)
                                    .filter(line -> variantMap.containsKey(line.variantId()))
                                    .map(line -> {
                                        var variant = variantMap.get(line.variantId());
                                        var product = productMap.get(variant.getProductId());
                                        return toSessionResponse(line, product, variant);
                                    });
                            });
                    });
            });
    }

    private Mono<CartItemResponse> addToSession(ServerWebExchange exchange,
        CartItemCreateRequest request) {
        // Purchasability is checked before the session is read, so a rejected variant never
        // reaches the session.
        return loadPurchasableVariant(request.productVariantId())
            .flatMap(variant -> exchange.getSession().flatMap(session -> {
                var current = SessionCarts.read(session);
                // Takes the quantity already in the session for this variant, or 0 if there is
                // none; both limits apply to the combined total.
                var existingQuantity = current.stream()
                    .filter(line -> line.variantId() == request.productVariantId())
                    .mapToInt(Line::quantity)
                    .findFirst()
                    .orElse(0);
                // Example: 995 in the cart plus 10 requested gives 1005, which is over 999 and
                // rejected; with a per-order maximum of 5, 3 held plus 3 requested gives 6 and is
                // rejected.
                var mergedQuantity = existingQuantity + request.quantity();
                if (mergedQuantity > MAX_CART_ITEM_QUANTITY) {
                    return Mono.<CartItemResponse>error(new BadRequestException(
                        "problemDetail.ecommerce.cart.quantityExceedsLimit", null,
                        "Cart item quantity exceeds the maximum limit of "
                            + MAX_CART_ITEM_QUANTITY));
                }
                if (exceedsMaxPerOrder(variant, mergedQuantity)) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.cart.quantityExceedsMaxPerOrder",
                        new Object[] {variant.getMaxPerOrder()},
                        "The requested quantity exceeds the maximum allowed per order of "
                            + variant.getMaxPerOrder()));
                }
                // upsert gets the requested amount, not the merged total, together with the cap;
                // the line is then looked up again so the response shows the stored quantity.
                var updated = SessionCarts.upsert(current, request.productVariantId(),
                    request.quantity(), MAX_CART_ITEM_QUANTITY);
                SessionCarts.write(session, updated);
                // orElseThrow depends on upsert leaving a line for this variant in the list.
                var line = updated.stream()
                    .filter(item -> item.variantId() == request.productVariantId())
                    .findFirst()
                    .orElseThrow();
                // The session has already been written at this point; if the product row is
                // missing, the result completes empty.
                return productRepository.findById(variant.getProductId())
                    .map(product -> toSessionResponse(line, product, variant));
            }));
    }

    private Mono<CartItemResponse> updateSession(ServerWebExchange exchange,
        long variantId, int quantity) {
        // Runs the full purchasability check again, so a variant that has since become external or
        // gained a subscription plan can no longer be updated. Only the per-order maximum is
        // checked here, not the per-line cap.
        return loadPurchasableVariant(variantId)
            .flatMap(variant -> {
                if (exceedsMaxPerOrder(variant, quantity)) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.cart.quantityExceedsMaxPerOrder",
                        new Object[] {variant.getMaxPerOrder()},
                        "The requested quantity exceeds the maximum allowed per order of "
                            + variant.getMaxPerOrder()));
                }
                return exchange.getSession()
                    .flatMap(session -> replaceSessionQuantity(session, variant, quantity));
            });
    }

    private Mono<CartItemResponse> replaceSessionQuantity(WebSession session,
        ProductVariant variant, int quantity) {
        var current = SessionCarts.read(session);
        // Updating a variant that is not in the session cart gives a not-found error rather than
        // adding it.
        if (SessionCarts.indexOf(current, variant.getId()) < 0) {
            return Mono.error(new NotFoundException(
                "problemDetail.ecommerce.cart.itemNotFound", null, "Cart item not found"));
        }
        var updated = SessionCarts.replaceQuantity(current, variant.getId(), quantity);
        SessionCarts.write(session, updated);
        var line = updated.stream()
            .filter(item -> item.variantId() == variant.getId())
            .findFirst()
            .orElseThrow();
        return productRepository.findById(variant.getProductId())
            .map(product -> toSessionResponse(line, product, variant));
    }

    private Mono<Void> deleteSession(ServerWebExchange exchange, long variantId) {
        return exchange.getSession()
            .flatMap(session -> {
                var current = SessionCarts.read(session);
                // Deletion checks only the session lines, not the repositories, so a variant that
                // no longer exists can still be removed.
                if (SessionCarts.indexOf(current, variantId) < 0) {
                    return Mono.error(new NotFoundException(
                        "problemDetail.ecommerce.cart.itemNotFound", null, "Cart item not found"));
                }
                SessionCarts.write(session, SessionCarts.remove(current, variantId));
                // Completes empty once the shortened list is written back to the session.
                return Mono.empty();
            });
    }

    // Guests may only add existing, non-external, non-subscription variants.
    private Mono<ProductVariant> loadPurchasableVariant(Long variantId) {
        // Checks run in order: missing variant, missing product, external product (conflict), then
        // any subscription plan tied to the variant. Each check fails with its own error.
        return productVariantRepository.findById(variantId)
            .switchIfEmpty(Mono.error(() -> new BadRequestException(
                "problemDetail.ecommerce.cart.productVariantNotFound", null,
                "Product variant not found")))
            .flatMap(variant -> productRepository.findById(variant.getProductId())
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.cart.productNotFound", null,
                    "Product not found for product variant")))
                .flatMap(product -> {
                    if (product.getProductType() == Product.ProductType.EXTERNAL) {
                        return Mono.error(new ConflictException(
                            "problemDetail.ecommerce.cart.externalLinkProductNotPurchasable",
                            null, "External link product is not purchasable"));
                    }
                    // Any plan emitted turns into an error; only an empty result lets
                    // switchIfEmpty hand back the variant.
                    return subscriptionPlanRepository.findByVariantId(variant.getId())
                        .flatMap(plan -> Mono.<ProductVariant>error(new BadRequestException(
                            "problemDetail.ecommerce.checkout.subscriptionRequiresAuthentication",
                            null, "Subscription products require a signed-in customer.")))
                        .switchIfEmpty(Mono.just(variant));
                }));
    }

    private static CartItemResponse toSessionResponse(Line line, Product product,
        ProductVariant variant) {
        // Session lines have no cart item id, so the variant id fills both the first and the third
        // id slots and the second slot is null. The product is mapped with empty lists, or left
        // null if it is missing.
        return new CartItemResponse(
            line.variantId(),
            null,
            line.variantId(),
            line.quantity(),
            variant.getMaxPerOrder(),
            variant.getMaxPerUser(),
            line.createdAt(),
            product == null ? null
                : ProductResponse.mapProduct(product, null, List.of(), List.of()),
            ProductVariantResponse.toResponse(variant)
        );
    }

    /**
     * A null maximum or null quantity means no limit applies. The comparison is strict: with a
     * maximum of 5, a quantity of 5 passes and 6 exceeds it.
     */
    private static boolean exceedsMaxPerOrder(ProductVariant variant, Integer quantity) {
        var maxPerOrder = variant.getMaxPerOrder();
        return maxPerOrder != null && quantity != null && quantity > maxPerOrder;
    }
}
