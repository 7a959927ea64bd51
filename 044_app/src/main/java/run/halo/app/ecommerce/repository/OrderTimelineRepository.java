/*
 * Reactive access to order timeline entries; one order's entries are returned sorted by ascending
 * id.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.OrderTimeline;

@Repository
public interface OrderTimelineRepository extends R2dbcRepository<OrderTimeline, Long> {

    Flux<OrderTimeline> findByOrderIdOrderByIdAsc(Long orderId);
}
