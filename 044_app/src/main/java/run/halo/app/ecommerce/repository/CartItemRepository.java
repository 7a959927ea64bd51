/*
 * Gives reactive access to cart items. Each query is filtered by customer id, so it only reads one
 * customer's cart.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;


import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.CartItem;

@Repository
public interface CartItemRepository extends R2dbcRepository<CartItem, Long> {

    Flux<CartItem> findByCustomerIdOrderByCreatedAtDesc(Long customerId);

    /**
     * Filtering by customer as well as by id leaves ids from other carts out of the result.
     */
    Flux<CartItem> findAllByCustomerIdAndIdIn(Long customerId, Collection<Long> ids);

    /**
     * Empty when that variant is not in the cart.
     */
    Mono<CartItem> findByCustomerIdAndProductVariantId(Long customerId, Long productVariantId);

    Mono<Void> deleteByCustomerId(Long customerId);
}
