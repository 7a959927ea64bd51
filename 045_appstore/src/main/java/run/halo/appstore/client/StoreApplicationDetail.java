/*
 * The detail of one application from getApplication: its type and imagery, the nullable latest
 * release detail, and whether it can be downloaded.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreApplicationDetail(String name, StoreApplication.Type type,
                                     StoreApplicationImagery imagery,
                                     @Nullable StoreReleaseDetail latestRelease,
                                     boolean downloadable) {
}
