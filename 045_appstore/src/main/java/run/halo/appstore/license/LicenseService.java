package run.halo.appstore.license;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Talks to the license server about the licenses used on this instance.
 */
public interface LicenseService {

    Flux<License> listActiveLicenses(String appName);

    Mono<Void> reportLicense(Activation activation);

    Mono<String> generateLicenseCode(String licenseName);

    Mono<Boolean> validateOfflineLicenseData(LicenseData licenseData);

    Mono<LicenseData> getOfflineLicenseProof();

    Mono<LicenseUsageDeletionResult> deleteCurrentLicenseUsage(String licenseCode);
}
