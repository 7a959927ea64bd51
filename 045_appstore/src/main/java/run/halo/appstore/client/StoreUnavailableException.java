/*
 * Unchecked error with a fixed message that the Store is unavailable.
 */
package run.halo.appstore.client;

public class StoreUnavailableException extends RuntimeException {

    public StoreUnavailableException() {
        super("The Store is unavailable.");
    }
}
