/*
 * Reactive access to customer coupons; findByUsedOrderId returns those whose used order id equals
 * the given order.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.CustomerCoupon;

@Repository
public interface CustomerCouponRepository extends R2dbcRepository<CustomerCoupon, Long> {

    Flux<CustomerCoupon> findByUsedOrderId(Long orderId);
}
