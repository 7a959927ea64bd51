package run.halo.appstore.license;

import java.net.URI;

public class LicenseExpiredException extends RuntimeException {

    /**
     * The problem type the license server answers with.
     */
    public static final URI TYPE = URI.create("urn:problem-type:store:license-expired");

    public LicenseExpiredException() {
        super("The license has expired.");
    }
}
