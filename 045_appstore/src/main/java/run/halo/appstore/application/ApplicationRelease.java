/*
 * One release of a Store application: name, version, the nullable requires string, and the draft,
 * pre-release and latest flags. It also carries a nullable publish time, notes and owner, and a
 * list of assets.
 */
package run.halo.appstore.application;

import java.time.Instant;
import java.util.List;

import org.springframework.lang.Nullable;

public record ApplicationRelease(
    String name,
    String displayName,
    String version,
    @Nullable String requires,
    boolean draft,
    boolean preRelease,
    boolean latest,
    @Nullable Instant publishTimestamp,
    @Nullable StoreContent notes,
    @Nullable ApplicationSummary.Owner owner,
    List<Asset> assets
) {

    /**
     * Each asset has a name and a spec giving the file name, a nullable size and state, and the
     * artifact found in the file, if any.
     */
    public record Asset(String name, Spec spec) {

        /**
         * The artifact is what the Store recognised inside the file, or null when it did not.
         */
        public record Spec(String name, @Nullable Long size, @Nullable String state,
                           @Nullable Artifact artifact) {
        }

        public record Artifact(@Nullable String state, @Nullable String type,
                               @Nullable String metadataName) {
        }
    }
}
