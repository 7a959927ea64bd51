// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.search;

import reactor.core.publisher.Flux;

/** Supplies documents of one type to the host's search index. */
public interface HaloDocumentsProvider {

    Flux<HaloDocument> fetchAll();

    default String getType() {
        return getClass().getName();
    }
}
