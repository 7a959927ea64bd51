package run.halo.appstore.client;

import org.springframework.lang.Nullable;

/**
 * A Store personal access token and a Pro license code; either may be absent.
 */
public record StoreRequestCredentials(@Nullable String pat, @Nullable String proLicense) {
}
