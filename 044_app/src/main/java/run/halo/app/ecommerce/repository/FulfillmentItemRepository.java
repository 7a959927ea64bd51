/*
 * Reactive access to fulfilment items, read per fulfilment or for several fulfilments at once.
 */
package run.halo.app.ecommerce.repository;

import java.util.Collection;


import org.springframework.data.r2dbc.repository.R2dbcRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.FulfillmentItem;

@Repository
public interface FulfillmentItemRepository extends R2dbcRepository<FulfillmentItem, Long> {

    Flux<FulfillmentItem> findAllByFulfillmentId(Long fulfillmentId);

    /**
     * Batch form: one query for many fulfilments, with no ordering specified.
     */
    Flux<FulfillmentItem> findAllByFulfillmentIdIn(Collection<Long> fulfillmentIds);
}
