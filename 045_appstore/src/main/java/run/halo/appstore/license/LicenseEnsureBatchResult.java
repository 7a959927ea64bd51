/*
 * The results of a batch license ensure, one item per app.
 */
package run.halo.appstore.license;

import java.util.List;

public record LicenseEnsureBatchResult(List<LicenseEnsureItemResult> items) {
}
