/*
 * A release cut down to name, version, nullable requires, the pre-release flag and the publish
 * time, without notes or assets.
 */
package run.halo.appstore.application;

import java.time.Instant;

import org.springframework.lang.Nullable;

public record ApplicationReleaseSummary(String name, String displayName, String version,
                                        @Nullable String requires, boolean preRelease,
                                        @Nullable Instant publishTimestamp) {
}
