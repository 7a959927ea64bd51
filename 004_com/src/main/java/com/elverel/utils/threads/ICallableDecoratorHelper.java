package com.elverel.utils.threads;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * An interface to decorate {@link Callable}s for use with threads, executors, and completion
 * services.
 */
public interface ICallableDecoratorHelper {
    /**
     * Decorates the given {@link Callable}.
     *
     * @param task The callable to decorate. Must not be null.
     * @param <T> The type of result returned by the input callable
     * @return The decorated {@link Callable}.
     */
    <T> Callable<T> decorate(final Callable<T> task);

    /**
     * Decorates the given {@link Callable}s.
     *
     * @param tasks The callables to decorate. Must not be null.
     * @param <T> The type of result returned by the input callable
     * @return The decorated {@link Callable}s.
     */
    default <T> List<Callable<T>> decorate(final List<Callable<T>> tasks) {
        // Returns a new list in input order, with each task decorated on its own. An empty list
        // yields an empty list.
        return tasks.stream().map(this::decorate).collect(Collectors.toList());
    }

    /**
     * Decorates a {@link Callable} and submits it to a {@link CompletionService}.
     *
     * @param completionService The completion service to submit work to. Must not be null.
     * @param task The work to submit to the completion service. Must not be null.
     * @param <T> The result type.
     * @return The future result.
     */
    default <T> Future<T> submit(final CompletionService<T> completionService, final Callable<T> task) {
        // Decoration happens on the calling thread at submit time. Only the decorated callable is
        // submitted, so the original task never runs bare.
        return completionService.submit(decorate(task));
    }

    /**
     * Decorates a list of {@link Callable}s and submits them to a {@link CompletionService}.
     *
     * @param completionService The completion service to submit work to. Must not be null.
     * @param tasks The work to submit to the completion service. Must not be null.
     * @param <T> The result type.
     */
    default <T> void submitAll(
            final CompletionService<T> completionService, final List<Callable<T>> tasks) {
        // All tasks are decorated before any is submitted, so a decorator failure submits none. If
        // submit throws partway, the earlier tasks stay submitted. The futures are dropped, so
        // results must be taken from the completion service.
        for (Callable<T> decoratedTask : decorate(tasks)) {
            completionService.submit(decoratedTask);
        }
    }

    /**
     * Submits a {@link Callable} to an {@link ExecutorService} and applies decorators before
     * execution.
     * 
     * @param executorService The service which can execute the task. Must not be null.
     * @param task The work to submit to the executor service. Must not be null.
     * @param <T> The result type.
     * @return The future result.
     */
    default <T> Future<T> submit(final ExecutorService executorService, final Callable<T> task) {
        // Decoration happens here on the calling thread, not on the executor thread that runs the
        // task.
        return executorService.submit(decorate(task));
    }

    /**
     * Returns a {@link ICallableDecoratorHelper} that does not actually apply any decorations.
     * 
     * @return A {@link ICallableDecoratorHelper} that does not perform any decoration.
     */
    static ICallableDecoratorHelper getPassThroughHelper() {
        // Each call creates a new instance, and its decorate returns the same callable object it
        // was given.
        return new ICallableDecoratorHelper() {
            @Override
            public <T> Callable<T> decorate(final Callable<T> task) {
                return task;
            }
        };
    }
}
