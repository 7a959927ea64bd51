/*
 * An application summary together with its readme and view, download and comment counts; every
 * extra field is nullable.
 */
package run.halo.appstore.application;

import org.springframework.lang.Nullable;

public record ApplicationDetail(
    ApplicationSummary application,
    @Nullable StoreContent readme,
    @Nullable Integer commentCount,
    @Nullable Integer views,
    @Nullable Integer downloads
) {
}
