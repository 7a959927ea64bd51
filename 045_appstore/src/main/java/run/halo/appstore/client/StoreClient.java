/*
 * Calls to the remote Store, each returning a Mono. Catalogue calls take StoreRequestCredentials,
 * whose pat and proLicense may each be null. Account and license calls take a bare token string
 * instead. listApplicationReleases is overloaded: one form returns every release as a list, the
 * other one page.
 */
package run.halo.appstore.client;

import java.util.Collection;
import java.util.List;

import org.springframework.lang.Nullable;

import reactor.core.publisher.Mono;

import run.halo.appstore.application.ApplicationDetail;
import run.halo.appstore.application.ApplicationDownloadTrends;
import run.halo.appstore.application.ApplicationPage;
import run.halo.appstore.application.ApplicationRelease;
import run.halo.appstore.application.ApplicationReleasePage;
import run.halo.appstore.application.ApplicationRepositoryStats;
import run.halo.appstore.application.ApplicationTag;
import run.halo.appstore.license.StoreLicense;
import run.halo.appstore.license.StoreLicenseUsage;

/**
 * The remote Store.
 */
public interface StoreClient {

    Mono<StoreAccount> getCurrentAccount(String token);

    /**
     * Takes any Collection of names; StoreAccessContext always passes false for hideExternal.
     */
    Mono<List<StoreApplication>> searchApplications(Collection<String> names,
        boolean hideExternal, StoreRequestCredentials credentials);

    Mono<ApplicationPage> listApplications(StoreApplicationQuery query,
        StoreRequestCredentials credentials);

    Mono<StoreApplicationDetail> getApplication(String name, StoreRequestCredentials credentials);

    Mono<ApplicationDetail> getApplicationDetail(String name,
        StoreRequestCredentials credentials);

    Mono<List<ApplicationRelease>> listApplicationReleases(String name,
        StoreRequestCredentials credentials);

    Mono<ApplicationRelease> getApplicationRelease(String applicationName, String releaseName,
        StoreRequestCredentials credentials);

    /**
     * The paged form returns page metadata with the items, unlike the list form above.
     */
    Mono<ApplicationReleasePage> listApplicationReleases(String name, int page, int size,
        StoreRequestCredentials credentials);

    Mono<ApplicationRepositoryStats> getApplicationRepositoryStats(String name,
        StoreRequestCredentials credentials);

    Mono<ApplicationDownloadTrends> getApplicationDownloadTrends(String name,
        StoreRequestCredentials credentials);

    Mono<List<ApplicationTag>> listApplicationTags(StoreRequestCredentials credentials);

    Mono<String> getReleaseAssetDownloadUrl(String applicationName, String releaseName,
        String assetName, StoreRequestCredentials credentials);

    /**
     * appName may be null; like the other license calls, it takes the raw token and not
     * StoreRequestCredentials.
     */
    Mono<List<StoreLicense>> listLicenses(@Nullable String appName, String token);

    Mono<StoreLicense> createTrialLicense(String appName, String token);

    Mono<List<StoreLicenseUsage>> listLicenseUsages(String licenseName, String token);

    /**
     * Completes without a value on success, as Mono<Void> carries none.
     */
    Mono<Void> deleteLicenseUsage(String usageName, String token);
}
