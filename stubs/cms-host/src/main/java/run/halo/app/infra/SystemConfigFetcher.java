// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

import reactor.core.publisher.Mono;

/** Reads one group of the host's system settings. */
public interface SystemConfigFetcher {

    <T> Mono<T> fetch(String group, Class<T> type);
}
