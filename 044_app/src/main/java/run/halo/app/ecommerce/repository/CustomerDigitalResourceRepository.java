/*
 * Reactive R2DBC lookups for CustomerDigitalResource rows, keyed by customer, order item or public
 * id. The variants that take both a resource key and a customerId return empty unless the resource
 * belongs to that customer, so a fetch can be limited to its owner in one query.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.CustomerDigitalResource;

@Repository
public interface CustomerDigitalResourceRepository
    extends R2dbcRepository<CustomerDigitalResource, Long> {

    Flux<CustomerDigitalResource> findByCustomerId(Long customerId);

    Flux<CustomerDigitalResource> findByOrderItemId(Long orderItemId);

    Flux<CustomerDigitalResource> findByOrderItemIdIn(Collection<Long> orderItemIds);

    Mono<CustomerDigitalResource> findByIdAndCustomerId(Long id, Long customerId);

    Mono<CustomerDigitalResource> findByPublicIdAndCustomerId(String publicId, Long customerId);

    Mono<CustomerDigitalResource> findByPublicId(String publicId);

    Mono<CustomerDigitalResource> findByCustomerIdAndPublicId(Long customerId, String publicId);
}
