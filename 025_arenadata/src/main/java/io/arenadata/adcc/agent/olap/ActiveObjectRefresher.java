/*
 * Runs evictExpired on every given state manager from one daemon thread, first after one refresh
 * interval and then with that interval between the end of one run and the start of the next;
 * destroy stops the thread.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.DisposableBean;

/**
 * Drops expired active objects from every state manager, each refresh interval.
 */
public class ActiveObjectRefresher implements DisposableBean {
    private final List<ObjectStateManager<?>> stateManagers;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "active-object-refresher");
        // Daemon, so the scheduler never keeps the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    public ActiveObjectRefresher(final List<ObjectStateManager<?>> stateManagers, final AdccAgentCacheProperties properties) {
        this.stateManagers = stateManagers;
        long interval = properties.getRefreshInterval().toMillis();
        // A zero or negative interval makes scheduleWithFixedDelay throw IllegalArgumentException,
        // failing construction.
        scheduler.scheduleWithFixedDelay(this::refresh, interval, interval, TimeUnit.MILLISECONDS);
    }

    public void refresh() {
        stateManagers.forEach(ObjectStateManager::evictExpired);
    }

    @Override
    public void destroy() {
        scheduler.shutdownNow();
    }
}
