/*
 * Manages a customer's shopping cart reactively: listing items joined with their variant and
 * product, adding, changing and removing items, and clearing the cart. Every write that sets a
 * quantity first loads the product variant and applies the variant's per-order maximum. It then
 * calls the purchase limit validator and saves only once that Mono completes without error.
 * Single-item writes load the item and treat one owned by another customer as not found. Listing
 * gathers ids in batches, runs three queries in total and joins the results in memory.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.CartItem;
import run.halo.app.ecommerce.entity.Product;
import run.halo.app.ecommerce.entity.ProductVariant;
import run.halo.app.ecommerce.exception.BadRequestException;
import run.halo.app.ecommerce.exception.ConflictException;
import run.halo.app.ecommerce.model.CartItemCreateRequest;
import run.halo.app.ecommerce.model.CartItemResponse;
import run.halo.app.ecommerce.model.CartItemUpdateRequest;
import run.halo.app.ecommerce.repository.CartItemRepository;
import run.halo.app.ecommerce.repository.ProductRepository;
import run.halo.app.ecommerce.repository.ProductVariantRepository;
import run.halo.app.ecommerce.service.CartService;
import run.halo.app.infra.exception.NotFoundException;

@Service
@RequiredArgsConstructor
class CartServiceImpl implements CartService {

    /**
     * Upper bound on the merged quantity when a request adds to an item already in the cart; for
     * example, 990 already held plus 10 requested gives 1000, which is rejected.
     */
    private static final int MAX_CART_ITEM_QUANTITY = 999;

    private final CartItemRepository cartItemRepository;

    private final ProductVariantRepository productVariantRepository;

    private final ProductRepository productRepository;

    /**
     * Called with the customer, the variant and the quantity the item would end up with; an error
     * from its Mono aborts the write before anything is saved.
     */
    private final SubscriptionPurchaseLimitValidator purchaseLimitValidator;

    @Override
    public Flux<CartItemResponse> listCartItems(Long customerId) {
        // Items come newest first, and that order is kept because the later lookups only build
        // maps and the final stream walks this original list.
        return cartItemRepository.findByCustomerIdOrderByCreatedAtDesc(customerId)
            .collectList()
            .flatMap(cartItems -> {
                // Collecting into a set means each variant id is queried once, however many items
                // refer to it.
                var productVariantIds =
                    cartItems.stream()
                        .map(CartItem::getProductVariantId)
                        .collect(Collectors.toSet());

                // findAllById returns only rows that exist, so a deleted variant simply has no
                // entry in the map built below.
                return productVariantRepository.findAllById(productVariantIds)
                    .collectList()
                    .flatMap(productVariants -> {
                        var productIds = productVariants.stream()
                            .map(ProductVariant::getProductId)
                            .collect(Collectors.toSet());

                        return productRepository.findAllById(productIds)
                            .collectList()
                            .map(products -> {
                                // Keyed by id so each cart item finds its variant and product with
                                // a map lookup instead of a search through the lists.
                                var productVariantMap =
                                    productVariants.stream().collect(Collectors.toMap(
                                        ProductVariant::getId, Function.identity()));
                                var productMap = products.stream()
                                    .collect(Collectors.toMap(Product::getId, Function.identity()));

                                // Items whose variant no longer exists are dropped from the result
                                // instead of failing the whole listing.
                                return cartItems.stream()
                                    .filter(cartItem -> productVariantMap.containsKey(
                                        cartItem.getProductVariantId()))
                                    .map(cartItem -> {
                                        // A cart item whose product row is gone gives null here
                                        // and fails this call.
                                        var productVariant =
                                            productVariantMap.get(cartItem.getProductVariantId());
                                        var product = productMap.get(productVariant.getProductId());
                                        // Listing uses the three-argument form that includes the
                                        // product, while the write paths build responses from the
                                        // cart item and variant only.
                                        return CartItemResponse.toResponse(cartItem, product,
                                            productVariant);
                                    })
                                    .collect(Collectors.toList());
                            });
                    });
            })
            .flatMapMany(Flux::fromIterable);
    }

    @Override
    public Mono<CartItemResponse> createCartItem(Long customerId, CartItemCreateRequest request) {
        // Fails with BadRequestException if the variant or its product is missing, or
        // ConflictException if the product is an external link, before any quantity check.
        return ensureProductVariantExists(request.productVariantId())
            .flatMap(productVariant -> {
                // The requested amount alone is checked first, so a request over the per-order
                // maximum is rejected even when none of this variant is in the cart yet.
                if (exceedsMaxPerOrder(productVariant, request.quantity())) {
                    return Mono.error(new BadRequestException(
                        "problemDetail.ecommerce.cart.quantityExceedsMaxPerOrder",
                        new Object[] {productVariant.getMaxPerOrder()},
                        "The requested quantity exceeds the maximum allowed per order of "
                            + productVariant.getMaxPerOrder()));
                }
                // Adding a variant already in the cart merges into that row instead of creating a
                // second one.
                return cartItemRepository.findByCustomerIdAndProductVariantId(customerId,
                        request.productVariantId())
                    .flatMap(existing -> {
                        // Example: 4 already in the cart plus a request for 3 gives 7; with a
                        // maxPerOrder of 6, the check below rejects it even though each amount
                        // alone passes.
                        int newQuantity = existing.getQuantity() + request.quantity();
                        if (newQuantity > MAX_CART_ITEM_QUANTITY) {
                            return Mono.error(new BadRequestException(
                                "problemDetail.ecommerce.cart.quantityExceedsLimit", null,
                                "Cart item quantity exceeds the maximum limit of "
                                    + MAX_CART_ITEM_QUANTITY));
                        }
                        if (exceedsMaxPerOrder(productVariant, newQuantity)) {
                            return Mono.error(new BadRequestException(
                                "problemDetail.ecommerce.cart.quantityExceedsMaxPerOrder",
                                new Object[] {productVariant.getMaxPerOrder()},
                                "Cart item quantity exceeds the maximum allowed per order of "
                                    + productVariant.getMaxPerOrder()));
                        }
                        // The validator sees the merged total, not just the added amount.
                        return purchaseLimitValidator
                            .validate(customerId, request.productVariantId(), newQuantity)
                            .then(Mono.defer(() -> {
                                existing.setQuantity(newQuantity);
                                return cartItemRepository.save(existing)
                                    .map(cartItem ->
                                        CartItemResponse.toResponse(cartItem, productVariant));
                            }));
                    })
                    .switchIfEmpty(Mono.defer(() ->
                        purchaseLimitValidator
                            .validate(customerId, request.productVariantId(), request.quantity())
                            .then(Mono.defer(() -> cartItemRepository.save(CartItem.builder()
                                    .customerId(customerId)
                                    .productVariantId(request.productVariantId())
                                    .quantity(request.quantity())
                                    .build())
                                .map(cartItem ->
                                    CartItemResponse.toResponse(cartItem, productVariant))))));
            });
    }

    @Override
    public Mono<CartItemResponse> updateCartItem(long id, Long customerId,
                                                 CartItemUpdateRequest request) {
        // Filtering by owner makes another customer's item look the same as a missing one, so both
        // give NotFoundException.
        return cartItemRepository.findById(id)
            .filter(existing -> customerId.equals(existing.getCustomerId()))
            .switchIfEmpty(Mono.error(
                new NotFoundException("problemDetail.ecommerce.cart.itemNotFound", null,
                    "Cart item not found")))
            .flatMap(existing ->
                productVariantRepository.findById(existing.getProductVariantId())
                    .switchIfEmpty(Mono.error(
                        () -> new BadRequestException(
                            "problemDetail.ecommerce.cart.productVariantNotFound", null,
                            "Product variant not found")))
                    .flatMap(productVariant -> {
                        // The new quantity replaces the stored one instead of adding to it, so the
                        // per-order maximum is checked on this value alone.
                        if (exceedsMaxPerOrder(productVariant, request.quantity())) {
                            return Mono.error(new BadRequestException(
                                "problemDetail.ecommerce.cart.quantityExceedsMaxPerOrder",
                                new Object[] {productVariant.getMaxPerOrder()},
                                "The requested quantity exceeds the maximum allowed per order of "
                                    + productVariant.getMaxPerOrder()));
                        }
                        // Validated against the variant stored on the item, since the update
                        // request carries only a quantity.
                        return purchaseLimitValidator
                            .validate(customerId, existing.getProductVariantId(),
                                request.quantity())
                            .then(Mono.defer(() -> {
                                existing.setQuantity(request.quantity());
                                return cartItemRepository.save(existing)
                                    .map(cartItem ->
                                        CartItemResponse.toResponse(cartItem, productVariant));
                            }));
                    })
            );
    }

    @Override
    public Mono<Void> deleteCartItem(long id, Long customerId) {
        // Uses the same ownership filter as update, so the delete runs only after the item is
        // confirmed to belong to this customer.
        return cartItemRepository.findById(id)
            .filter(existing -> customerId.equals(existing.getCustomerId()))
            .switchIfEmpty(Mono.error(
                new NotFoundException("problemDetail.ecommerce.cart.itemNotFound", null,
                    "Cart item not found")))
            .flatMap(existing -> cartItemRepository.deleteById(id));
    }

    @Override
    public Mono<Void> clearCartItems(Long customerId) {
        // Deletes in one repository call without loading the items first.
        return cartItemRepository.deleteByCustomerId(customerId);
    }

    /**
     * Resolves the variant and then its parent product, and returns the variant only when both
     * exist and the product can be purchased.
     */
    private Mono<ProductVariant> ensureProductVariantExists(Long productVariantId) {
        return productVariantRepository
            .findById(productVariantId)
            .switchIfEmpty(Mono.error(
                () -> new BadRequestException(
                    "problemDetail.ecommerce.cart.productVariantNotFound", null,
                    "Product variant not found")))
            .flatMap(productVariant -> productRepository.findById(productVariant.getProductId())
                .switchIfEmpty(Mono.error(() -> new BadRequestException(
                    "problemDetail.ecommerce.cart.productNotFound", null,
                    "Product not found for product variant")))
                .flatMap(product -> {
                    // External products cannot be bought, so they are refused with
                    // ConflictException instead of a bad-request error.
                    if (product.getProductType() == Product.ProductType.EXTERNAL) {
                        return Mono.error(new ConflictException(
                            "problemDetail.ecommerce.cart.externalLinkProductNotPurchasable", null,
                            "External link product is not purchasable"));
                    }
                    return Mono.just(productVariant);
                }));
    }

    /**
     * A null maxPerOrder means no limit, and a null quantity never counts as exceeding it; with
     * maxPerOrder 5, a quantity of 5 passes and 6 is rejected because the comparison is strict.
     */
    private static boolean exceedsMaxPerOrder(ProductVariant variant, Integer quantity) {
        Integer maxPerOrder = variant.getMaxPerOrder();
        return maxPerOrder != null && quantity != null && quantity > maxPerOrder;
    }
}
