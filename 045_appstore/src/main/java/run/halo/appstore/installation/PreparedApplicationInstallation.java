package run.halo.appstore.installation;

/**
 * Everything the host needs to install the target: the artifact's download URL and identity.
 */
public record PreparedApplicationInstallation(String appName, String displayName,
                                              LocalApplicationIdentity target,
                                              InstallationMode mode, String version,
                                              String downloadUrl) {
}
