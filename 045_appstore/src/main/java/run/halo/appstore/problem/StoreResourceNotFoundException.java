/*
 * Raised when the Store has no such resource; the message names the resource that was asked for.
 */
package run.halo.appstore.problem;

public class StoreResourceNotFoundException extends RuntimeException {

    public StoreResourceNotFoundException(String resource) {
        super("The Store has no such " + resource + ".");
    }
}
