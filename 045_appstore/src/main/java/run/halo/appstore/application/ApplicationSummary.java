/*
 * Describes one store application as an immutable API payload: catalog data, purchase flags,
 * eligibility and installation state, plus nested records for its parts. Each optional component
 * is marked nullable twice, once for Spring null analysis and once for the OpenAPI schema, while
 * required ones are marked REQUIRED. The compact constructor freezes every list component. The two
 * with-methods rebuild the whole record to replace installation or eligibility data and carry
 * every other component over unchanged.
 */
package run.halo.appstore.application;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;
import java.util.List;

import org.springframework.lang.Nullable;

/**
 * Boolean components are primitives, so they always appear as true or false; compatible is a boxed
 * Boolean and may be null.
 */
public record ApplicationSummary(

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String name,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    ApplicationType type,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String displayName,

    @Schema(nullable = true)
    @Nullable
    String description,

    @Schema(nullable = true)
    @Nullable
    String logo,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<Screenshot> screenshots,

    @Nullable
    @Schema(nullable = true)
    Vendor vendor,

    @Nullable
    @Schema(nullable = true)
    Publisher publisher,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<String> tags,

    @Nullable
    @Schema(nullable = true)
    String categoryName,

    @Nullable
    @Schema(nullable = true)
    PriceConfig priceConfig,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<License> licenses,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<Link> links,

    @Nullable
    @Schema(nullable = true)
    OpenSource openSource,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean deprecated,

    @Nullable
    @Schema(nullable = true)
    String deprecationNote,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean featured,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean external,

    @Nullable
    @Schema(nullable = true)
    String externalUrl,

    @Nullable
    @Schema(nullable = true)
    Instant creationTimestamp,

    @Nullable
    @Schema(nullable = true)
    Instant latestReleaseTimestamp,

    @Nullable
    @Schema(nullable = true)
    ArtifactIdentity artifactIdentity,

    @Nullable
    @Schema(nullable = true)
    ApplicationReleaseSummary latestRelease,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean bought,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean downloadable,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean availableForPurchase,

    @Nullable
    @Schema(nullable = true)
    Boolean compatible,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<ApplicationBlocker> blockers,

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    List<ApplicationInstallation> installations
) {

    // Runs on every construction, including the copies made by the with-methods, so every list
    // component is unmodifiable.
    public ApplicationSummary {
        // List.copyOf throws NullPointerException if the list or any element is null, so callers
        // must pass an empty list rather than null for each list component.
        screenshots = List.copyOf(screenshots);
        tags = List.copyOf(tags);
        licenses = List.copyOf(licenses);
        links = List.copyOf(links);
        blockers = List.copyOf(blockers);
        installations = List.copyOf(installations);
    }

    // Returns a new summary whose installations list is replaced by value and whose other
    // components are unchanged; the original stays untouched. Because of the compact constructor,
    // value is copied, so later changes to the caller's list are not visible.
    public ApplicationSummary withInstallations(List<ApplicationInstallation> value) {
        return new ApplicationSummary(name, type, displayName, description, logo, screenshots,
            vendor,
            publisher, tags, categoryName, priceConfig,
            licenses, links, openSource, deprecated, deprecationNote, featured, external,
            externalUrl, creationTimestamp, latestReleaseTimestamp, artifactIdentity,
            latestRelease,
            bought, downloadable, availableForPurchase, compatible, blockers, value);
    }

    // Replaces compatible and blockers together, so both stay in step in a single new instance.
    // For example, passing false with two blockers yields compatible=false and those two blockers,
    // while installations and all catalog data are kept. The value may be null; valueBlockers may
    // not.
    public ApplicationSummary withEligibility(@Nullable Boolean value,
        List<ApplicationBlocker> valueBlockers) {
        return new ApplicationSummary(name, type, displayName, description, logo, screenshots,
            vendor, publisher,
            tags, categoryName, priceConfig, licenses, links, openSource,
            deprecated, deprecationNote, featured,
            external, externalUrl, creationTimestamp, latestReleaseTimestamp,
            artifactIdentity, latestRelease, bought, downloadable,
            availableForPurchase, value, valueBlockers, installations);
    }

    // The schema name is set explicitly, so this nested type appears in the OpenAPI document as
    // ApplicationArtifactIdentity rather than ArtifactIdentity. The other nested records follow
    // the same pattern.
    @Schema(name = "ApplicationArtifactIdentity")
    public record ArtifactIdentity(
        @Nullable
        @Schema(nullable = true)
        String type,
        @Nullable
        @Schema(nullable = true)
        String metadataName) {
    }

    // The mode is always present. The oneTimePrice is nullable, and this record does not check it
    // against the mode.
    @Schema(name = "ApplicationPrice")
    public record PriceConfig(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        ApplicationPriceMode mode,
        @Nullable
        @Schema(nullable = true)
        Long oneTimePrice
    ) {
    }

    // Only url is required; the description may be null.
    @Schema(name = "ApplicationScreenshot")
    public record Screenshot(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String url,
        @Nullable
        @Schema(nullable = true)
        String description
    ) {
    }

    // Only displayName is required; the logo and website may be null.
    @Schema(name = "ApplicationVendor")
    public record Vendor(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String displayName,
        @Nullable
        @Schema(nullable = true)
        String logo,
        @Nullable
        @Schema(nullable = true)
        String website
    ) {
    }

    // Every component is nullable, so a publisher may be present with no usable fields.
    @Schema(name = "ApplicationPublisher")
    public record Publisher(
        @Nullable
        @Schema(nullable = true)
        String name,
        @Nullable
        @Schema(nullable = true)
        String slug,
        @Nullable
        @Schema(nullable = true)
        String displayName,
        @Nullable
        @Schema(nullable = true)
        String avatar,
        @Nullable
        @Schema(nullable = true)
        String description,
        @Nullable
        @Schema(nullable = true)
        String permalink
    ) {
    }

    // Like Publisher, every component is nullable. No component of the enclosing record has this
    // type.
    @Schema(name = "ApplicationOwner")
    public record Owner(
        @Nullable
        @Schema(nullable = true)
        String name,
        @Nullable
        @Schema(nullable = true)
        String displayName,
        @Nullable
        @Schema(nullable = true)
        String avatar,
        @Nullable
        @Schema(nullable = true)
        String bio
    ) {
    }

    @Schema(name = "ApplicationLicense")
    public record License(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String name,
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String url,
        @Nullable
        @Schema(nullable = true)
        String spdxId
    ) {
    }

    @Schema(name = "ApplicationLink")
    public record Link(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String name,
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        String url
    ) {
    }

    // The closed flag is always present. The repo is nullable and is not checked against closed.
    @Schema(name = "ApplicationOpenSource")
    public record OpenSource(
        @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
        boolean closed,
        @Nullable
        @Schema(nullable = true)
        String repo
    ) {
    }
}
