/*
 * The possible results of ensuring a license for an installed application.
 */
package run.halo.appstore.license;

public enum LicenseEnsureOutcome {
    NOT_REQUIRED,
    ALREADY_ACTIVE,
    ACTIVATING,
    ACTION_REQUIRED,
    CONFLICT,
    CHECK_FAILED
}
