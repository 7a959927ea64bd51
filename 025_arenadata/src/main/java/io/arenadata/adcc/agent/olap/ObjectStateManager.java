/*
 * Holds one state object per key in a map from the supplied factory, creating it on activate. A
 * separate map keeps each key's last-touch time, which evictExpired compares with the configured
 * active TTL. All methods are synchronized, so the two maps change together.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Keeps the active objects of one kind. An object is active from activate until remove, or until
 * it has not been touched for the active TTL when evictExpired runs.
 */
public class ObjectStateManager<T> implements ObjectStateProvider<T> {
    private final AdccAgentCacheProperties properties;
    private final Map<String, T> active;
    private final Function<String, T> factory;
    /**
     * Last touch per key in milliseconds; only get hits and activate refresh it.
     */
    private final Map<String, Long> touched = new ConcurrentHashMap<>();

    public ObjectStateManager(final AdccAgentCacheProperties properties,
                              final Supplier<Map<String, T>> cacheFactory,
                              final Function<String, T> factory) {
        this.properties = properties;
        this.active = cacheFactory.get();
        this.factory = factory;
    }

    @Override
    public synchronized T get(final String key) {
        // If the supplied map dropped the entry on its own, get returns null and the leftover
        // touch time is cleared by a later evictExpired.
        T state = active.get(key);
        if (state != null) {
            // A miss neither creates a state nor records a touch.
            touched.put(key, System.currentTimeMillis());
        }
        return state;
    }

    public synchronized T activate(final String key) {
        touched.put(key, System.currentTimeMillis());
        T state = active.get(key);
        if (state == null) {
            state = factory.apply(key);
            active.put(key, state);
        }
        return state;
    }

    public synchronized void remove(final String key) {
        touched.remove(key);
        active.remove(key);
    }

    public synchronized void evictExpired() {
        // With a TTL of 60000 ms and now at 100000, the cutoff is 40000, so a key last touched at
        // 39999 is removed and one touched at 40000 stays.
        long oldest = System.currentTimeMillis() - properties.getActiveTtl().toMillis();
        List<String> expired = touched.entrySet().stream()
                .filter(e -> e.getValue() < oldest).map(Map.Entry::getKey).toList();
        expired.forEach(this::remove);
    }
}
