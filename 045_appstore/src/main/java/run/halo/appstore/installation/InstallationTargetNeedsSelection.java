/*
 * Lists candidate assets; the client answers with a Selection that names one assetName and carries
 * this selectionRevision.
 */
package run.halo.appstore.installation;

import java.util.List;

import run.halo.appstore.application.ApplicationType;

public record InstallationTargetNeedsSelection(String selectionRevision, ApplicationType type,
                                               List<InstallationTargetCandidate> candidates)
    implements InstallationTargetPreparationOutcome {
}
