/*
 * Identifies a local application by its kind and name.
 */
package run.halo.appstore.installation;

import run.halo.appstore.update.InstalledAppKind;

public record LocalApplicationIdentity(InstalledAppKind kind, String name) {
}
