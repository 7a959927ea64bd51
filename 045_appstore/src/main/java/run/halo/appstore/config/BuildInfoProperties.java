package run.halo.appstore.config;

import org.pf4j.PluginWrapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Where the Store and license server live (setting appstore.halo-endpoint, this machine by
 * default) and the User-Agent this plugin sends.
 */
@Component
public class BuildInfoProperties {

    private final String haloEndpoint;

    private final String userAgent;

    public BuildInfoProperties(
        @Value("${appstore.halo-endpoint:http://localhost:8095}") String haloEndpoint,
        PluginWrapper pluginWrapper) {
        this.haloEndpoint = haloEndpoint;
        this.userAgent = pluginWrapper.getPluginId() + "/"
            + pluginWrapper.getDescriptor().getVersion();
    }

    public String getHaloEndpoint() {
        return haloEndpoint;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
