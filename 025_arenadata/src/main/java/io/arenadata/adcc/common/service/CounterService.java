/*
 * Keeps one long total per key as an AtomicLong in a ConcurrentHashMap, so concurrent inc and add
 * calls on the same key add up without lost updates.
 */
package io.arenadata.adcc.common.service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread-safe running totals by key.
 */
public class CounterService<K> {
    private final Map<K, AtomicLong> counters = new ConcurrentHashMap<>();

    public void inc(final K key) {
        add(key, 1);
    }

    public void add(final K key, final long value) {
        counters.computeIfAbsent(key, k -> new AtomicLong()).addAndGet(value);
    }

    public Set<K> getKeys() {
        return counters.keySet();
    }

    public Long get(final K key) {
        AtomicLong counter = counters.get(key);
        // A key that was never added reads as 0 and gets no entry, so getKeys lists only keys that
        // were actually counted.
        return counter == null ? 0L : counter.get();
    }
}
