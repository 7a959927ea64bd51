package run.halo.appstore.installation;

/**
 * The answer to a preparation: ready, or what the client must still select or confirm.
 */
public sealed interface InstallationTargetPreparationOutcome
    permits InstallationTargetReady, InstallationTargetNeedsSelection,
    InstallationTargetNeedsConfirmation {
}
