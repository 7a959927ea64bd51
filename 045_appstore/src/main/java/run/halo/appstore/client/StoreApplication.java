/*
 * A Store application as the inventory sees it: type, nullable latest release, a downloadable
 * flag, and display name, logo and screenshots.
 */
package run.halo.appstore.client;

import java.util.List;

import org.springframework.lang.Nullable;

import run.halo.appstore.application.ApplicationSummary;

/**
 * What the inventory needs to know of a Store application.
 */
public record StoreApplication(String name, Type type, @Nullable StoreRelease latestRelease,
                               boolean downloadable, String displayName, @Nullable String logo,
                               List<ApplicationSummary.Screenshot> screenshots) {

    /**
     * Has the same constant names as ApplicationType, PLUGIN and THEME.
     */
    public enum Type {
        PLUGIN,
        THEME
    }
}
