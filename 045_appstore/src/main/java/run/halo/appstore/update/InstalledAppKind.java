/*
 * The kinds of local application the store handles: plugins and themes.
 */
package run.halo.appstore.update;

public enum InstalledAppKind {
    PLUGIN,
    THEME
}
