package run.halo.app.ecommerce.service;

import reactor.core.publisher.Mono;

/**
 * Makes the public code of a new order.
 */
public interface OrderCodeGenerator {

    Mono<String> generateCode();
}
