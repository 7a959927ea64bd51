/*
 * A release with its notes and assets; name, version and requires may be null.
 */
package run.halo.appstore.client;

import java.util.List;

import org.springframework.lang.Nullable;

public record StoreReleaseDetail(@Nullable String name, @Nullable String version,
                                 @Nullable String requires, StoreReleaseNotes notes,
                                 List<StoreReleaseAsset> assets) {
}
