package run.halo.app.ecommerce.service;

import reactor.core.publisher.Flux;

import run.halo.app.ecommerce.entity.Cdk;

/**
 * Delivery codes sold with order items.
 */
public interface CdkService {

    Flux<Cdk> findByOrderItemId(Long orderItemId);
}
