/*
 * Reads the codes attached to one order item in ascending id order through Spring Data R2DBC.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.Cdk;

@Repository
public interface CdkRepository extends R2dbcRepository<Cdk, Long> {

    Flux<Cdk> findByOrderItemIdOrderByIdAsc(Long orderItemId);
}
