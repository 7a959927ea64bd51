/*
 * What the client sees before confirming: target identity, mode, nullable current version and the
 * target version.
 */
package run.halo.appstore.installation;

import org.springframework.lang.Nullable;

public record InstallationTargetPreview(String displayName, LocalApplicationIdentity target,
                                        InstallationMode mode, @Nullable String currentVersion,
                                        String targetVersion) {
}
