package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.UserAddress;
import run.halo.app.ecommerce.model.UserAddressUpsertRequest;

/**
 * Shipping addresses of customers.
 */
public interface UserAddressService {

    /**
     * Saves the address for the customer.
     */
    Mono<UserAddress> create(UserAddressUpsertRequest request, Long customerId);

    /**
     * The address as an entity of the customer, without saving it.
     */
    Mono<UserAddress> convertAndResolve(UserAddressUpsertRequest request, Long customerId);
}
