package run.halo.appstore.problem;

/**
 * The local application is bound to another Store application than the one asked for.
 */
public class StoreBindingConflictException extends RuntimeException {

    public StoreBindingConflictException(String currentStoreAppName, String requestedStoreAppName) {
        super("The application is bound to Store application '" + currentStoreAppName
            + "', not '" + requestedStoreAppName + "'.");
    }
}
