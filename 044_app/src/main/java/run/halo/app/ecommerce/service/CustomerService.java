package run.halo.app.ecommerce.service;

import java.util.Collection;

import org.jspecify.annotations.Nullable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Customer;
import run.halo.app.ecommerce.model.CustomerConsoleUpdateRequest;
import run.halo.app.ecommerce.model.CustomerQuery;
import run.halo.app.ecommerce.model.CustomerResponse;
import run.halo.app.ecommerce.model.UserAddressUpsertRequest;

/**
 * Service to manage customer entities.
 */
public interface CustomerService {

    /**
     * Returns the customer linked to the user id, creating one when none exists.
     */
    Mono<Customer> ensureCustomerByUserId(String userId);

    /**
     * Ensures a guest customer exists for the buyer's email.
     *
     * @param address shipping address of the guest, may be null
     */
    Mono<Customer> ensureGuestByEmail(String email, @Nullable UserAddressUpsertRequest address);

    /**
     * Customer lookup by numeric id.
     */
    Mono<Customer> findById(Long id);

    Flux<Customer> findAllByIds(Collection<Long> ids);

    Mono<Page<CustomerResponse>> page(CustomerQuery query, Pageable pageable);

    /**
     * Console-side update of the given customer.
     */
    Mono<Customer> updateConsole(Long customerId, CustomerConsoleUpdateRequest request);

    /** Resolves the customer and requires it to be active. */
    Mono<Customer> requireActive(Long customerId);
}
