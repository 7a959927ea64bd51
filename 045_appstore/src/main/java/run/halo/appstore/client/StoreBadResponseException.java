/*
 * Unchecked error with a fixed message that the Store's response cannot be used.
 */
package run.halo.appstore.client;

public class StoreBadResponseException extends RuntimeException {

    public StoreBadResponseException() {
        super("The Store answered with a response that cannot be used.");
    }
}
