/*
 * Reactive access to discounts: lookup by code, listing of enabled code-less discounts, and an
 * in-database counter update.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.Modifying;
import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.Discount;

@Repository
public interface DiscountRepository extends R2dbcRepository<Discount, Long> {

    /**
     * The code match ignores case, and disabled discounts are never returned.
     */
    Mono<Discount> findByCodeIgnoreCaseAndEnabledTrue(String code);

    Flux<Discount> findByCodeIsNullAndEnabledTrue();

    /**
     * Adds delta within one SQL statement rather than reading and writing back. A negative delta
     * lowers the count; the result is the number of rows changed, 0 for an unknown id.
     */
    @Modifying
    @Query("UPDATE discounts SET used_count = used_count + :delta WHERE id = :id")
    Mono<Integer> addUsedCount(Long id, int delta);
}
