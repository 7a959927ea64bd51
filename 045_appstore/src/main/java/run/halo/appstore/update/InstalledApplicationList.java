/*
 * An inventory of installed applications, plus whether their Store data could be checked.
 */
package run.halo.appstore.update;

import java.util.List;

public record InstalledApplicationList(List<InstalledApplication> items,
                                       InstalledApplicationRemote remote) {
}
