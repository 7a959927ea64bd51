/*
 * One installed plugin or theme, with its Store application name and its license view.
 */
package run.halo.appstore.license;

import run.halo.appstore.update.InstalledAppKind;

public record InstalledApplicationLicenseItem(InstalledAppKind kind, String name,
                                              String storeAppName,
                                              InstalledApplicationLicense license) {
}
