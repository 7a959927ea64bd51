/*
 * Lists the Store account's licenses for an app: it fetches the Store token and passes it to
 * StoreClient. When there is no token the result is an empty list, not an error.
 */
package run.halo.appstore.license;

import java.util.List;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.appstore.client.StoreClient;
import run.halo.appstore.credential.StoreCredentialService;

/**
 * The Store account's licenses for an app; none without a Store token.
 */
@Component
public class StoreLicenseService {

    private final StoreClient storeClient;

    private final StoreCredentialService credentialService;

    public StoreLicenseService(StoreClient storeClient,
        StoreCredentialService credentialService) {
        this.storeClient = storeClient;
        this.credentialService = credentialService;
    }

    public Mono<List<StoreLicense>> listLicenses(String appName) {
        // An empty token skips the client call. defaultIfEmpty also turns an empty client reply
        // into an empty list, while errors from either call still pass through.
        return credentialService.getToken()
            .flatMap(token -> storeClient.listLicenses(appName, token))
            .defaultIfEmpty(List.of());
    }
}
