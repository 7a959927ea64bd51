package com.elverel.utils;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread-safe cached value.
 * Initially the value is returned immediately from the Supplier synchronously.
 * * For subsequent gets, the cached value is returned whilst the executor updates the cached value.
 * * This ensures that the get always returns the current cached value without waiting for an update
 * * when the executor is asynchronous.
 */
public class CachedValue<T> {
    static final Logger LOGGER = LoggerFactory.getLogger(CachedValue.class);
    private final AtomicReference<T> m_cachedValue;
    private final Supplier<T> m_valueSupplier;
    private final Executor m_executor;
    private final AtomicBoolean m_isUpdateInProgress = new AtomicBoolean(false);
    /**
     * Starting at EPOCH marks the seeded value as already expired, so the first get() triggers an
     * update.
     */
    private volatile Instant m_lastUpdateTime = Instant.EPOCH;
    private final Duration m_timeToLive;
    private final Clock m_clock;

    public CachedValue(final Supplier<T> valueSupplier, final Duration timeToLive) {
        // With no executor given, updates run on the calling thread, so an expired get() blocks
        // until the supplier returns. The supplier is also called once here to seed the value.
        this(valueSupplier, r -> r.run(), timeToLive, valueSupplier.get());
    }

    public CachedValue(
            final Supplier<T> valueSupplier,
            final Executor executor,
            final Duration timeToLive,
            final T initialValue) {
        this(valueSupplier, executor, timeToLive, Clock.systemUTC(), initialValue);
    }

    public CachedValue(
            final Supplier<T> valueSupplier,
            final Executor executor,
            final Duration timeToLive,
            final Clock clock,
            final T initialValue) {
        this.m_valueSupplier = valueSupplier;
        this.m_executor = executor;
        this.m_timeToLive = timeToLive;
        this.m_clock = clock;
        this.m_cachedValue = new AtomicReference<>(initialValue);
    }

    /**
     * Get the cached value.
     *
     * @return the cached value.
     */
    public T get() {
        // When the value has expired, get() still returns the old value unless the executor runs
        // the update inline.
        if (isExpired()) {
            update();
        }
        return m_cachedValue.get();
    }

    /**
     * Gets the value supplier used by this cached value.
     *
     * @return the supplier used as a source of values for this cache.
     */
    public Supplier<T> getSupplier() {
        return m_valueSupplier;
    }

    private boolean isExpired() {
        return (m_clock.instant().isAfter(m_lastUpdateTime.plus(m_timeToLive)));
    }

    private void update() {
        // Only one update can be queued at a time. Callers that lose this race get the current
        // cached value.
        if (m_isUpdateInProgress.compareAndSet(false, true)) {
            LOGGER.debug("Updating value of cached object.");
            try {
                m_executor.execute(new Updater());
            } catch (RuntimeException e) {
                m_isUpdateInProgress.set(false);
                throw e;
            }
        }
    }

    void logError(String text, Exception e) {
        LOGGER.error(text, e);
    }

    private final class Updater implements Runnable {
        @Override
        public void run() {
            try {
                final T newVal = m_valueSupplier.get();
                // The value and timestamp change only on success. If the supplier throws, the old
                // value stays and the next get() retries.
                m_cachedValue.set(newVal);
                m_lastUpdateTime = m_clock.instant();
            } catch (Exception e) {
                logError("Failed updating cached value", e);
            } finally {
                // The flag is cleared even on failure. Otherwise a single exception would block
                // every later update.
                m_isUpdateInProgress.set(false);
            }
        }
    }
}
