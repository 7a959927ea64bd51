/*
 * How a prepared installation relates to the application installed locally.
 */
package run.halo.appstore.installation;

public enum InstallationMode {
    INSTALL,
    UPGRADE,
    REINSTALL,
    DOWNGRADE
}
