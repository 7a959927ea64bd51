/*
 * Whether the license server deleted this instance's usage of a code, or found no such usage.
 */
package run.halo.appstore.license;

public enum LicenseUsageDeletionResult {
    DELETED,
    NOT_FOUND
}
