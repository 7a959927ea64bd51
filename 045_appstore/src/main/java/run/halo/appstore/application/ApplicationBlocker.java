package run.halo.appstore.application;

/**
 * Why an available update of an installed application cannot be applied.
 */
public enum ApplicationBlocker {
    INCOMPATIBLE,
    NOT_DOWNLOADABLE,
    IN_DEVELOPMENT
}
