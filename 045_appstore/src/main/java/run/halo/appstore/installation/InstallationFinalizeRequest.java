package run.halo.appstore.installation;

import run.halo.appstore.update.InstalledAppKind;

/**
 * Sent after the host installed the prepared artifact: the local application and the version it
 * must report.
 */
public record InstallationFinalizeRequest(InstalledAppKind localKind, String localName,
                                          String expectedVersion, Boolean rebindConfirmed) {
}
