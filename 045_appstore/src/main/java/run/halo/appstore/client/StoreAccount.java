/*
 * The Store account behind a token; the display name and avatar may be null.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreAccount(String name, @Nullable String displayName, @Nullable String avatar) {
}
