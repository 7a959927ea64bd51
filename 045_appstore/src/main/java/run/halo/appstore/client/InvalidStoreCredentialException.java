/*
 * Unchecked error with a fixed message that the Store rejected the Store credential.
 */
package run.halo.appstore.client;

public class InvalidStoreCredentialException extends RuntimeException {

    public InvalidStoreCredentialException() {
        super("The Store rejected the Store credential.");
    }
}
