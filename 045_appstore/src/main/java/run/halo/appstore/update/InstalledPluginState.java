/*
 * A plugin's enabled flag and lifecycle phase; either may be unknown.
 */
package run.halo.appstore.update;

import org.springframework.lang.Nullable;

import run.halo.app.core.extension.Plugin;

public record InstalledPluginState(@Nullable Boolean enabled, @Nullable Plugin.Phase phase) {
}
