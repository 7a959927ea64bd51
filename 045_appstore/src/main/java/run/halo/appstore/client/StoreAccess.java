/*
 * Builds a StoreAccessContext for each unit of work from the configured token. A present token
 * becomes the pat, an empty one becomes null, and the Pro license is always null. The work then
 * makes its Store calls through that context.
 */
package run.halo.appstore.client;

import java.util.Optional;
import java.util.function.Function;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.appstore.credential.StoreCredentialService;

/**
 * Runs Store calls with the credentials of this instance: the stored Store token when there is
 * one, else anonymously.
 */
@Component
public class StoreAccess {

    private final StoreClient storeClient;

    private final StoreCredentialService credentialService;

    public StoreAccess(StoreClient storeClient, StoreCredentialService credentialService) {
        this.storeClient = storeClient;
        this.credentialService = credentialService;
    }

    /**
     * Without defaultIfEmpty, an unset token would make flatMap skip the work and complete empty.
     * Mapping to Optional first keeps the work running anonymously. The token is read anew on each
     * call.
     */
    public <T> Mono<T> inContext(Function<StoreAccessContext, Mono<T>> work) {
        return credentialService.getToken()
            .map(Optional::of)
            .defaultIfEmpty(Optional.empty())
            .flatMap(token -> work.apply(new StoreAccessContext(storeClient,
                new StoreRequestCredentials(token.orElse(null), null))));
    }
}
