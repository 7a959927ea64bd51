package run.halo.appstore.application;

import run.halo.appstore.update.InstalledAppKind;

/**
 * A local installation of a Store application.
 */
public record ApplicationInstallation(InstalledAppKind kind, String name, String currentVersion) {
}
