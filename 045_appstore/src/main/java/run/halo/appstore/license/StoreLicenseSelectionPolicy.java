package run.halo.appstore.license;

import java.time.Clock;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Picks the Store license an Activation should use: one that has not expired, paid before trial,
 * then the one lasting longest (no expiry first).
 */
public final class StoreLicenseSelectionPolicy {

    private StoreLicenseSelectionPolicy() {
    }

    public static Optional<StoreLicense> select(List<StoreLicense> licenses, Clock clock) {
        var now = clock.instant();
        return licenses.stream()
            .filter(license -> license.expiresAt() == null || license.expiresAt().isAfter(now))
            .min(Comparator.comparing(StoreLicense::trial)
                .thenComparing(StoreLicense::expiresAt,
                    Comparator.nullsFirst(Comparator.<Instant>reverseOrder())));
    }
}
