/*
 * Asks to ensure licenses for installed apps, each given by kind and name; items may be null.
 */
package run.halo.appstore.license;

import java.util.List;

import org.springframework.lang.Nullable;

import run.halo.appstore.update.InstalledAppKind;

public record LicenseEnsureBatchRequest(@Nullable List<Item> items) {

    public record Item(InstalledAppKind kind, String name) {
    }
}
