// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension.endpoint;

import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerResponse;

import run.halo.app.extension.GroupVersion;

/** Routes that the host mounts under /apis/{group}/{version}/. */
public interface CustomEndpoint {

    RouterFunction<ServerResponse> endpoint();

    default GroupVersion groupVersion() {
        return GroupVersion.parseAPIVersion("api.console.halo.run/v1alpha1");
    }
}
