package run.halo.app.ecommerce.repository;

import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.PaymentMethod;

@Repository
public interface PaymentMethodRepository extends R2dbcRepository<PaymentMethod, Long> {

    /**
     * Enabled methods of a sales channel, and those not bound to a channel.
     */
    Flux<PaymentMethod> findByIsEnabledTrueOrderBySortOrderAscIdAsc();
}
