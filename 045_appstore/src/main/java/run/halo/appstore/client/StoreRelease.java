/*
 * The latest release of a Store application: its version and nullable requires string.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreRelease(String version, @Nullable String requires) {
}
