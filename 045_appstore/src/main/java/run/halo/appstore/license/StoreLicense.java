/*
 * A Store account license for an app, with its activation method, trial flag, expiry and use
 * count.
 */
package run.halo.appstore.license;

import java.time.Instant;

import org.springframework.lang.Nullable;

public record StoreLicense(String name, String appName, @Nullable StoreLicenseMethod method,
                           boolean trial, @Nullable String description,
                           @Nullable Instant expiresAt, int uses) {
}
