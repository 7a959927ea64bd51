/*
 * Carries the outcome of one license ensure pass: a required outcome and reason, the Activation
 * name and source when one applies, and the app's soft-enforcement flag.
 */
package run.halo.appstore.license;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

public record LicenseEnsureResult(
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    LicenseEnsureOutcome outcome,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    LicenseEnsureReason reason,
    @Nullable
    @Schema(nullable = true)
    String activationName,
    @Nullable
    @Schema(nullable = true)
    Activation.Source source,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    boolean softEnforcement
) {
}
