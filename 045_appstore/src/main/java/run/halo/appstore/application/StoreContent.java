/*
 * HTML content such as a readme or release notes; html may be null.
 */
package run.halo.appstore.application;

import org.springframework.lang.Nullable;

public record StoreContent(@Nullable String html) {
}
