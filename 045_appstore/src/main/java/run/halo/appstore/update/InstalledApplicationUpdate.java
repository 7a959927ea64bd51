/*
 * The update part of an inventory entry: the fields of an InstalledAppUpdatePolicy.Evaluation
 * except inDevelopment, plus the blockers derived from that evaluation.
 */
package run.halo.appstore.update;

import java.util.List;

import org.springframework.lang.Nullable;

import run.halo.appstore.application.ApplicationBlocker;

public record InstalledApplicationUpdate(@Nullable String latestVersion,
                                         @Nullable String requires,
                                         InstalledAppUpdatePolicy.Status status,
                                         @Nullable Boolean compatible,
                                         boolean downloadable,
                                         boolean upgradeable,
                                         List<ApplicationBlocker> blockers) {
}
