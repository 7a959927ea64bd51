/*
 * Runs submitted work on a cached pool of daemon threads named background-task, which do not keep
 * the JVM alive.
 */
package com.welleria.creator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Runs work off the JavaFX thread on daemon threads.
 */
@Component
public class BackgroundTaskRunner {
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "background-task");
        thread.setDaemon(true);
        return thread;
    });

    public void submitRunnable(Runnable runnable) {
        // An exception thrown by the runnable stays in the discarded Future and is not reported.
        executor.submit(runnable);
    }

    @PreDestroy
    public void shutdown() {
        executor.shutdownNow();
    }
}
