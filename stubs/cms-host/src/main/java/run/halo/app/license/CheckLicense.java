// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.license;

import reactor.core.publisher.Mono;

/**
 * Licence check of the host. This stand-in has no licence server: it always answers
 * "not licensed".
 */
public final class CheckLicense {

    private CheckLicense() {
    }

    public static Mono<Boolean> hasLicensedMono(String product) {
        return Mono.just(false);
    }
}
