package run.halo.appstore.installation;

import org.springframework.lang.Nullable;

/**
 * What the client wants installed. type is "store-latest" (appName), "store-release" (appName,
 * releaseName, optionally preferredAssetName) or "installed-update" (local,
 * expectedCurrentVersion, expectedTargetVersion).
 */
public record InstallationTargetIntent(
    String type,
    @Nullable String appName,
    @Nullable String releaseName,
    @Nullable String preferredAssetName,
    @Nullable LocalApplicationIdentity local,
    @Nullable String expectedCurrentVersion,
    @Nullable String expectedTargetVersion
) {
}
