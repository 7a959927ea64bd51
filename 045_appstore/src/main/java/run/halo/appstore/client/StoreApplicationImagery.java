/*
 * Logo and cover strings of an application; either may be null.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreApplicationImagery(@Nullable String logo, @Nullable String cover) {
}
