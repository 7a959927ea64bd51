/*
 * Holds the installation that is ready to hand to the host.
 */
package run.halo.appstore.installation;

public record InstallationTargetReady(PreparedApplicationInstallation installation)
    implements InstallationTargetPreparationOutcome {
}
