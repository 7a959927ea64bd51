/*
 * An asset of a release; its name and spec may both be null.
 */
package run.halo.appstore.client;

import org.springframework.lang.Nullable;

public record StoreReleaseAsset(@Nullable String name, @Nullable Spec spec) {

    public record Spec(String name) {
    }
}
