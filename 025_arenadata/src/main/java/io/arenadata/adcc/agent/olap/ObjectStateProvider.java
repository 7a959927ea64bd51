package io.arenadata.adcc.agent.olap;

/**
 * Tells whether an object (query, transaction) is active: its state, or null.
 */
public interface ObjectStateProvider<T> {
    T get(String key);
}
