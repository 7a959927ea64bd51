/*
 * Asks the client to confirm a reason; the following request must send a Confirmation quoting this
 * targetRevision.
 */
package run.halo.appstore.installation;

public record InstallationTargetNeedsConfirmation(String targetRevision,
                                                  InstallationConfirmationReason reason,
                                                  InstallationTargetPreview preview)
    implements InstallationTargetPreparationOutcome {
}
