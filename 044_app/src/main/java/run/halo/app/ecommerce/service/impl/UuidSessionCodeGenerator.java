/*
 * Each session code is a random UUID with its dashes removed, which gives 32 lowercase hex
 * characters; every subscription gets a new code.
 */
package run.halo.app.ecommerce.service.impl;

import java.util.UUID;

import reactor.core.publisher.Mono;

class UuidSessionCodeGenerator implements SessionCodeGenerator {

    @Override
    public Mono<String> generateCode() {
        return Mono.fromSupplier(() -> UUID.randomUUID().toString().replace("-", ""));
    }
}
