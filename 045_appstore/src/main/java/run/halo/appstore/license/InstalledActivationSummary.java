/*
 * A snapshot of one Activation: its name, source, state, expiry and failure reason, and whether
 * its deletion has begun.
 */
package run.halo.appstore.license;

import java.time.Instant;

import org.springframework.lang.Nullable;

public record InstalledActivationSummary(String name, @Nullable Activation.Source source,
                                         @Nullable Activation.State state,
                                         @Nullable Instant expiresAt,
                                         @Nullable String failureReason, boolean deleting) {
}
