package run.halo.appstore.update;

/**
 * The Store is not contacted because this instance runs offline.
 */
public class OfflineModeEnabledException extends RuntimeException {

    public OfflineModeEnabledException() {
        super("Offline mode is enabled.");
    }
}
