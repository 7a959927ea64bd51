package io.arenadata.adcc.agent.olap;

import java.util.Map;
import java.util.function.Function;

/**
 * On an executor node: a query is active while the dispatcher lists it in the distributed map.
 * Answers are kept in a local cache so the distributed map is not asked for every message.
 */
public class ExecutorObjectStateProvider implements ObjectStateProvider<QuerySnapshot> {
    private final Map<String, QuerySnapshot> activeQueries;
    private final Map<String, QuerySnapshot> cache;
    private final Function<String, QuerySnapshot> factory;

    public ExecutorObjectStateProvider(final Map<String, QuerySnapshot> activeQueries,
                                       final Map<String, QuerySnapshot> cache,
                                       final Function<String, QuerySnapshot> factory) {
        this.activeQueries = activeQueries;
        this.cache = cache;
        this.factory = factory;
    }

    @Override
    public QuerySnapshot get(final String key) {
        QuerySnapshot cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        if (!activeQueries.containsKey(key)) {
            return null;
        }
        QuerySnapshot snapshot = factory.apply(key);
        cache.put(key, snapshot);
        return snapshot;
    }
}
