/*
 * A wrapper holding a list of license views of installed applications.
 */
package run.halo.appstore.license;

import java.util.List;

public record InstalledApplicationLicenseList(List<InstalledApplicationLicenseItem> items) {
}
