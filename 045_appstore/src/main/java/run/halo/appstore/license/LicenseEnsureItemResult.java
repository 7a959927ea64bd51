/*
 * The license ensure result for one installed app, with its Store application name.
 */
package run.halo.appstore.license;

import run.halo.appstore.update.InstalledAppKind;

public record LicenseEnsureItemResult(InstalledAppKind kind, String name, String storeAppName,
                                      LicenseEnsureResult license) {
}
