/*
 * Describes an installed app's license state as returned by ActivationLookupService.summarize. The
 * activation summary is null for not required, not activated and conflict. notRequired sets both
 * flags false with status NOT_REQUIRED.
 */
package run.halo.appstore.license;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

public record InstalledApplicationLicense(
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) boolean required,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) boolean softEnforcement,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) InstalledLicenseStatus status,
    @Nullable @Schema(nullable = true) InstalledActivationSummary activation
) {

    public static InstalledApplicationLicense notRequired() {
        return new InstalledApplicationLicense(
            false, false, InstalledLicenseStatus.NOT_REQUIRED, null);
    }
}
