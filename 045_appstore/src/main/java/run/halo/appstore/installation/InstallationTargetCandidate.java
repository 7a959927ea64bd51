/*
 * One asset offered for selection: its asset name, file name and size.
 */
package run.halo.appstore.installation;

public record InstallationTargetCandidate(String assetName, String fileName, long size) {
}
