/*
 * Binds one StoreRequestCredentials to a StoreClient, so callers make Store calls without passing
 * credentials. Each method forwards to the client with the bound credentials.
 */
package run.halo.appstore.client;

import java.util.List;

import reactor.core.publisher.Mono;

import run.halo.appstore.application.ApplicationDetail;
import run.halo.appstore.application.ApplicationRelease;

/**
 * Store calls bound to one set of credentials.
 */
public record StoreAccessContext(StoreClient storeClient, StoreRequestCredentials credentials) {

    /**
     * Always passes false for hideExternal; the List fits the client's Collection parameter.
     */
    public Mono<List<StoreApplication>> searchApplications(List<String> names) {
        return storeClient.searchApplications(names, false, credentials);
    }

    public Mono<ApplicationDetail> getApplicationDetail(String name) {
        return storeClient.getApplicationDetail(name, credentials);
    }

    public Mono<ApplicationRelease> getApplicationRelease(String applicationName,
        String releaseName) {
        return storeClient.getApplicationRelease(applicationName, releaseName, credentials);
    }

    public Mono<String> getReleaseAssetDownloadUrl(String applicationName, String releaseName,
        String assetName) {
        return storeClient.getReleaseAssetDownloadUrl(applicationName, releaseName, assetName,
            credentials);
    }
}
