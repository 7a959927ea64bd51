/*
 * The Store's display data for an installed app: its name, display name, optional logo and
 * screenshots.
 */
package run.halo.appstore.update;

import java.util.List;

import org.springframework.lang.Nullable;

import run.halo.appstore.application.ApplicationSummary;

public record InstalledApplicationStore(String name, String displayName, @Nullable String logo,
                                        List<ApplicationSummary.Screenshot> screenshots) {
}
