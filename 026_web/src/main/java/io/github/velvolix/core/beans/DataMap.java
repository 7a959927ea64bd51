package io.github.velvolix.core.beans;

import java.util.HashMap;

/**
 * A map with a chainable {@link #set(Object, Object)}.
 */
public class DataMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public DataMap<K, V> set(K key, V value) {
        put(key, value);
        return this;
    }
}
