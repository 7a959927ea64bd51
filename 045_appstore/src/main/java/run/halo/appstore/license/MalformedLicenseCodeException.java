/*
 * Raised when a license code can't be split or read into its parts.
 */
package run.halo.appstore.license;

public class MalformedLicenseCodeException extends RuntimeException {

    public MalformedLicenseCodeException() {
        super("The license code is malformed.");
    }
}
