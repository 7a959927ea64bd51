package run.halo.appstore.license;

/**
 * How a Store license is activated: through the license server, or by an offline code.
 */
public enum StoreLicenseMethod {
    ONLINE,
    OFFLINE
}
