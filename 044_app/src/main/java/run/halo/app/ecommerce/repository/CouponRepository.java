/*
 * Plain reactive CRUD access to coupons, with no query methods of its own.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import run.halo.app.ecommerce.entity.Coupon;

@Repository
public interface CouponRepository extends R2dbcRepository<Coupon, Long> {
}
