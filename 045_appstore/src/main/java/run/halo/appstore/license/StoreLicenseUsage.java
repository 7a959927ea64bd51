/*
 * One recorded use of a Store license, with the address, device and host it came from and when it
 * was last used.
 */
package run.halo.appstore.license;

import java.time.Instant;

import org.springframework.lang.Nullable;

public record StoreLicenseUsage(String name, String licenseName, @Nullable String ipAddress,
                                @Nullable String deviceId, @Nullable String hostname,
                                @Nullable Instant lastUsesAt) {
}
