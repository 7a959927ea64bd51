package io.arenadata.adcc.common.service;

import java.util.function.Supplier;

/**
 * A counter that also keeps one value taken at each add, e.g. the time of the last update.
 */
public class ExtendedCounterService<K, V> extends CounterService<K> {
    private final Supplier<V> extendedValueSupplier;
    private volatile V extendedValue;

    public ExtendedCounterService(final Supplier<V> extendedValueSupplier) {
        this.extendedValueSupplier = extendedValueSupplier;
    }

    @Override
    public void add(final K key, final long value) {
        super.add(key, value);
        extendedValue = extendedValueSupplier.get();
    }

    public V getExtendedValue() {
        return extendedValue;
    }
}
