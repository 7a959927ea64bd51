/*
 * A tag of Store applications, with a display name and a privileged flag.
 */
package run.halo.appstore.application;

public record ApplicationTag(String name, String displayName, boolean privileged) {
}
