/*
 * Reactive access to sales channels; both lookups only return enabled channels.
 */
package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.entity.SalesChannel;

@Repository
public interface SalesChannelRepository extends R2dbcRepository<SalesChannel, Long> {

    /**
     * findFirst picks one channel when several are marked default.
     */
    Mono<SalesChannel> findFirstByIsDefaultTrueAndIsEnabledTrue();

    Mono<SalesChannel> findByCodeAndIsEnabledTrue(String code);
}
