package run.halo.appstore.license;

import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * Reads the soft license enforcement policy from source annotations.
 */
public final class LicenseEnforcementPolicy {

    /**
     * Source annotation key. A value of {@code soft}, ignoring case and surrounding
     * whitespace, enables soft enforcement. All other values keep the Application
     * hard-enforced.
     */
    public static final String LICENSE_ENFORCEMENT =
        "store.halo.run/license-enforcement";

    private LicenseEnforcementPolicy() {
    }

    /**
     * A null map, a missing key, or any value other than soft, for example "enforced", gives hard
     * enforcement; " Soft " counts as soft.
     */
    public static boolean isSoft(@Nullable Map<String, String> annotations) {
        if (annotations == null) {
            return false;
        }
        var enforcement = annotations.get(LICENSE_ENFORCEMENT);
        return enforcement != null && "soft".equalsIgnoreCase(enforcement.trim());
    }
}
