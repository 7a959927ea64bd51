/*
 * Declares the storefront cart operations: list, add, update and delete items. Each call receives
 * the current ServerWebExchange instead of an explicit owner id. Update and delete address an item
 * by a primitive long id.
 */
package run.halo.app.ecommerce.service;

import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.CartItemCreateRequest;
import run.halo.app.ecommerce.model.CartItemResponse;
import run.halo.app.ecommerce.model.CartItemUpdateRequest;

public interface StorefrontCartService {

    Flux<CartItemResponse> list(ServerWebExchange exchange);

    Mono<CartItemResponse> add(ServerWebExchange exchange, CartItemCreateRequest request);

    Mono<CartItemResponse> update(ServerWebExchange exchange, long itemId, CartItemUpdateRequest request);

    Mono<Void> delete(ServerWebExchange exchange, long itemId);
}
