// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

import reactor.core.publisher.Mono;

public interface SystemInfoGetter {

    Mono<SystemInfo> get();
}
