/*
 * Checks how ActivationLookupService.summarize turns two flags and an app's Activation records
 * into one InstalledLicenseStatus, and how LicenseEnforcementPolicy.isSoft reads the enforcement
 * value from a map. Every case builds fresh records with the helper at the bottom, so no state
 * carries between assertions.
 */
package run.halo.appstore.license;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActivationLookupServiceTest {

    /**
     * The service gets null as its collaborator, so these cases rely on summarize working from its
     * arguments alone.
     */
    final ActivationLookupService service = new ActivationLookupService(null);

    @Test
    void summarizeOrdersRequiredNoneConflictDeletingStateAndFailure() {
        // With the first flag false the result is NOT_REQUIRED even when an activation exists;
        // with it true and an empty list it is NOT_ACTIVATED.
        assertThat(service.summarize(false, true, List.of(activation(null, null))).status())
            .isEqualTo(InstalledLicenseStatus.NOT_REQUIRED);
        assertThat(service.summarize(true, false, List.of()).status())
            .isEqualTo(InstalledLicenseStatus.NOT_ACTIVATED);
        // Two records for the same app give CONFLICT with no activation chosen, even though one of
        // them is active.
        var conflict = service.summarize(true, false,
            List.of(activation(Activation.State.active, null), activation(null, null)));
        assertThat(conflict.status()).isEqualTo(InstalledLicenseStatus.CONFLICT);
        assertThat(conflict.activation()).isNull();

        // A deletion timestamp outranks the active state and yields DEACTIVATING.
        var deleting = activation(Activation.State.active, null);
        deleting.getMetadata().setDeletionTimestamp(Instant.now());
        assertThat(service.summarize(true, false, List.of(deleting)).status())
            .isEqualTo(InstalledLicenseStatus.DEACTIVATING);
        assertThat(service.summarize(true, true,
            List.of(activation(Activation.State.expired, null))).status())
            .isEqualTo(InstalledLicenseStatus.EXPIRED);
        // An unknown state with a non-blank reason yields ERROR, keeps the reason and passes the
        // second flag (true) out as softEnforcement.
        var error = service.summarize(true, true,
            List.of(activation(Activation.State.unknown, "ReportLicenseError")));
        assertThat(error.status()).isEqualTo(InstalledLicenseStatus.ERROR);
        assertThat(error.softEnforcement()).isTrue();
        assertThat(error.activation().failureReason()).isEqualTo("ReportLicenseError");
        // A whitespace-only reason counts as no failure, so the same state reads as ACTIVATING.
        assertThat(service.summarize(true, false,
            List.of(activation(Activation.State.unknown, " "))).status())
            .isEqualTo(InstalledLicenseStatus.ACTIVATING);
    }

    @Test
    void softEnforcementOnlyForTheSoftValue() {
        var key = LicenseEnforcementPolicy.LICENSE_ENFORCEMENT;
        // The value is trimmed and matched without regard to case; any other value or a null map
        // gives false.
        assertThat(LicenseEnforcementPolicy.isSoft(java.util.Map.of(key, " Soft "))).isTrue();
        assertThat(LicenseEnforcementPolicy.isSoft(java.util.Map.of(key, "enforced"))).isFalse();
        assertThat(LicenseEnforcementPolicy.isSoft(null)).isFalse();
    }

    /**
     * Names each record "a-" plus its state ("a-null" for null) under app "app", so two calls give
     * distinct records for one app.
     */
    private static Activation activation(Activation.State state, String failureReason) {
        var activation = new Activation();
        activation.getMetadata().setName("a-" + state);
        activation.getSpec().setAppName("app");
        activation.getStatus().setState(state);
        activation.getStatus().setFailureReason(failureReason);
        return activation;
    }
}
