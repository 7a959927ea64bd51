package run.halo.appstore.problem;

import org.springframework.lang.Nullable;

/**
 * The installed application never reported the expected version while finalizing.
 */
public class InstalledVersionNotObservedException extends RuntimeException {

    public InstalledVersionNotObservedException(String expectedVersion,
        @Nullable String currentVersion) {
        super("Expected installed version " + expectedVersion + " but observed "
            + currentVersion + ".");
    }
}
