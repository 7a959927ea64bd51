/*
 * Unchecked error with a fixed message that the Store rejected the Pro license.
 */
package run.halo.appstore.credential;

public class InvalidProCredentialException extends RuntimeException {

    public InvalidProCredentialException() {
        super("The Store rejected the Pro license credential.");
    }
}
