package run.halo.app.ecommerce.service.impl;

import reactor.core.publisher.Mono;

/**
 * Makes the public code of a payment session.
 */
interface SessionCodeGenerator {

    Mono<String> generateCode();
}
