/*
 * Raised when the license server's signature on a response does not verify.
 */
package run.halo.appstore.license;

public class InvalidSignatureException extends RuntimeException {

    public InvalidSignatureException() {
        super("The license server's signature does not verify.");
    }
}
