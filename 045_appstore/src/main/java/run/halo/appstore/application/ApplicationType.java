package run.halo.appstore.application;

/**
 * Names match {@link run.halo.appstore.update.InstalledAppKind}, as artifacts are matched by name.
 */
public enum ApplicationType {
    PLUGIN,
    THEME
}
