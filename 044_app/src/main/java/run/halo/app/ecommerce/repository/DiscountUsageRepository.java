/*
 * Reactive access to discount usage rows; findByOrderId streams every usage recorded for one
 * order.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.DiscountUsage;

@Repository
public interface DiscountUsageRepository extends R2dbcRepository<DiscountUsage, Long> {

    Flux<DiscountUsage> findByOrderId(Long orderId);
}
