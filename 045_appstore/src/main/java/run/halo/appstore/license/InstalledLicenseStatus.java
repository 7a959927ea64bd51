/*
 * The license states an installed application can show in inventories and license snapshots.
 */
package run.halo.appstore.license;

public enum InstalledLicenseStatus {
    NOT_REQUIRED,
    NOT_ACTIVATED,
    CONFLICT,
    DEACTIVATING,
    ACTIVE,
    EXPIRED,
    ERROR,
    ACTIVATING
}
