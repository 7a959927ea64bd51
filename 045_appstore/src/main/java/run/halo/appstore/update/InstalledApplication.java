package run.halo.appstore.update;

import org.springframework.lang.Nullable;

import run.halo.appstore.license.InstalledApplicationLicense;

/**
 * One inventory entry: the local app, its license view, and what the Store says of it (store and
 * update are null when the Store was not reached or does not know the app).
 */
public record InstalledApplication(
    InstalledAppKind kind,
    String name,
    String displayName,
    String storeAppName,
    String currentVersion,
    boolean inDevelopment,
    @Nullable InstalledPluginState pluginState,
    @Nullable Boolean activated,
    InstalledApplicationLicense license,
    @Nullable InstalledApplicationStore store,
    @Nullable InstalledApplicationUpdate update
) {
}
