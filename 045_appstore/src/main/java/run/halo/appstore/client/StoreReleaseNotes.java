/*
 * Release notes as HTML; html may be null.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreReleaseNotes(@Nullable String html) {
}
