// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

import java.net.URL;

import org.springframework.http.server.reactive.ServerHttpRequest;

public interface ExternalUrlSupplier {

    /** The configured external URL, or null when none is set. */
    URL getRaw();

    /** The configured external URL, or the one the request came in on. */
    URL getURL(ServerHttpRequest request);
}
