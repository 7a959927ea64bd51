package run.halo.appstore.installation;

import run.halo.appstore.license.LicenseEnsureResult;
import run.halo.appstore.update.InstalledAppKind;

/**
 * bound is true when the Store binding was written now, false when it already held.
 */
public record InstallationFinalizeResult(String appName, InstalledAppKind localKind,
                                         String localName, String installedVersion,
                                         boolean bound, LicenseEnsureResult license) {
}
