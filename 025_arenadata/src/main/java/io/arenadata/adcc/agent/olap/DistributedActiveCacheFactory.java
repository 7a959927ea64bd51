/*
 * Supplies maps that read only from a fresh local map and send each put and remove to both a
 * shared distributed map and that local map. get, iteration and size all come from the local map,
 * so entries that reach the distributed map from elsewhere are not visible through the returned
 * map.
 */
package io.arenadata.adcc.agent.olap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Makes maps that are read locally and written through to a distributed map, so the other nodes
 * see the same active objects.
 */
public class DistributedActiveCacheFactory<T> implements Supplier<Map<String, T>> {
    private final Map<String, T> distributed;
    private final Supplier<Map<String, T>> localFactory;

    public DistributedActiveCacheFactory(final Map<String, T> distributed, final Supplier<Map<String, T>> localFactory) {
        this.distributed = distributed;
        this.localFactory = localFactory;
    }

    @Override
    public Map<String, T> get() {
        // Each call to get makes a separate local map, so two supplied maps share only the
        // distributed side.
        Map<String, T> local = localFactory.get();
        return new AbstractMap<>() {
            @Override
            public T get(final Object key) {
                return local.get(key);
            }

            @Override
            public T put(final String key, final T value) {
                // The distributed map is written first; its return value is ignored and the local
                // previous value is returned.
                distributed.put(key, value);
                return local.put(key, value);
            }

            @Override
            public T remove(final Object key) {
                distributed.remove(key);
                return local.remove(key);
            }

            @Override
            public Set<Entry<String, T>> entrySet() {
                return local.entrySet();
            }
        };
    }
}
