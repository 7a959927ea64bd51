// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import static org.springframework.web.reactive.function.server.RequestPredicates.path;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

import run.halo.app.core.extension.endpoint.CustomEndpoint;

@Configuration(proxyBeanMethods = false)
class HostWebConfiguration {

    /** Mounts each custom endpoint under /apis/{group}/{version}/. */
    @Bean
    RouterFunction<ServerResponse> customEndpoints(List<CustomEndpoint> endpoints) {
        RouterFunction<ServerResponse> routes = null;
        for (CustomEndpoint endpoint : endpoints) {
            var gv = endpoint.groupVersion();
            var nested = RouterFunctions.nest(path("/apis/" + gv.group() + "/" + gv.version()),
                endpoint.endpoint());
            routes = routes == null ? nested : routes.and(nested);
        }
        return routes == null ? request -> reactor.core.publisher.Mono.empty() : routes;
    }
}
