/*
 * Reactive R2DBC lookups for Customer rows by user id, id set or email. The email queries ignore
 * case, and findAllByEmailIgnoreCase returns every match where findByEmailIgnoreCase yields a
 * single one.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Customer;

@Repository
public interface CustomerRepository extends R2dbcRepository<Customer, Long> {

    Mono<Customer> findByUserId(String userId);

    Flux<Customer> findAllByIdIn(Collection<Long> ids);

    Mono<Boolean> existsByEmailIgnoreCase(String email);

    Mono<Customer> findByEmailIgnoreCase(String email);

    Flux<Customer> findAllByEmailIgnoreCase(String email);
}
