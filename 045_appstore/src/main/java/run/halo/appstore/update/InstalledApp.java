/*
 * Immutable snapshot of one installed plugin or theme as the update and license code reads it. The
 * shorter constructors fill the trailing plugin-state and license fields with null and false, so
 * callers that lack those values can still build one.
 */
package run.halo.appstore.update;

import org.springframework.lang.Nullable;

public record InstalledApp(
    InstalledAppKind kind,
    String name,
    String displayName,
    String storeAppName,
    String currentVersion,
    boolean inDevelopment,
    @Nullable
    InstalledPluginState pluginState,
    boolean licenseRequired,
    boolean softEnforcement
) {

    /**
     * Gives no plugin state and no license flags. Use it where only identity, binding and version
     * are known.
     */
    public InstalledApp(InstalledAppKind kind, String name, String displayName,
        String storeAppName, String currentVersion, boolean inDevelopment) {
        this(kind, name, displayName, storeAppName, currentVersion, inDevelopment, null, false,
            false);
    }

    /**
     * Keeps the given plugin state but marks the app as needing no license and as not softly
     * enforced.
     */
    public InstalledApp(InstalledAppKind kind, String name, String displayName,
        String storeAppName, String currentVersion, boolean inDevelopment,
        @Nullable InstalledPluginState pluginState) {
        this(kind, name, displayName, storeAppName, currentVersion, inDevelopment, pluginState,
            false, false);
    }

    /**
     * Only softEnforcement falls back to false. The theme mapping in the resolver builds themes
     * with this form.
     */
    public InstalledApp(InstalledAppKind kind, String name, String displayName,
        String storeAppName, String currentVersion, boolean inDevelopment,
        @Nullable InstalledPluginState pluginState, boolean licenseRequired) {
        this(kind, name, displayName, storeAppName, currentVersion, inDevelopment, pluginState,
            licenseRequired, false);
    }
}
