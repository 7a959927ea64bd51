package run.halo.appstore.license;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The data part of a license code: the apps it covers, and for offline codes the device and host
 * it is bound to (annotations license.halo.run/device-id and license.halo.run/hostname).
 */
@Data
public class LicenseData {

    private Map<String, String> annotations;

    private boolean offline;

    private List<App> apps = new ArrayList<>();

    @Data
    public static class App {
        private String appName;
        private Instant expiresAt;
    }
}
