/*
 * Contract for a customer's stored cart: listing, adding, changing and removing items, and
 * emptying it, with every call taking the customer id.
 */
package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CartItemCreateRequest;
import run.halo.app.ecommerce.model.CartItemResponse;
import run.halo.app.ecommerce.model.CartItemUpdateRequest;

/**
 * The stored cart of a customer.
 */
public interface CartService {

    Flux<CartItemResponse> listCartItems(Long customerId);

    Mono<CartItemResponse> createCartItem(Long customerId, CartItemCreateRequest request);

    /**
     * Takes the customer id as well as the item id, so items can be matched to their owner.
     */
    Mono<CartItemResponse> updateCartItem(long id, Long customerId, CartItemUpdateRequest request);

    Mono<Void> deleteCartItem(long id, Long customerId);

    Mono<Void> clearCartItems(Long customerId);
}
