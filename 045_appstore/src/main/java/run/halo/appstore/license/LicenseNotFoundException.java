package run.halo.appstore.license;

import java.net.URI;

public class LicenseNotFoundException extends RuntimeException {

    /**
     * The problem type the license server answers with.
     */
    public static final URI TYPE = URI.create("urn:problem-type:store:license-not-found");

    public LicenseNotFoundException() {
        super("The license was not found.");
    }
}
