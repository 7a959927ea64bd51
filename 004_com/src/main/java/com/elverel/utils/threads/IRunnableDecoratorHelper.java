package com.elverel.utils.threads;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * An interface to decorate {@link Runnable}s for use with threads, executors, and completion
 * services.
 */
public interface IRunnableDecoratorHelper {
    /**
     * Decorates the given {@link Runnable}.
     *
     * @param task The runnable to decorate. Must not be null.
     * @return The decorated {@link Runnable}.
     */
    Runnable decorate(Runnable task);

    /**
     * Decorates the given list of {@link Runnable}s.
     *
     * @param tasks The runnables to decorate. Must not be null.
     * @return The decorated {@link Runnable}s.
     */
    default List<Runnable> decorate(final List<Runnable> tasks) {
        // Returns a new list in input order, with each task decorated on its own. An empty list
        // yields an empty list.
        return tasks.stream().map(this::decorate).collect(Collectors.toList());
    }

    /**
     * Decorates a {@link Runnable} and submits it to a {@link CompletionService}.
     *
     * @param completionService The completion service to submit work to. Must not be null.
     * @param task The work to submit to the completion service. Must not be null.
     * @return The future result.
     */
    @SuppressFBWarnings(value = "NP_NONNULL_PARAM_VIOLATION",
            justification = "when submitting Runnable, null is what it returns")
    default <T> Future<T> submit(final CompletionService<T> completionService, final Runnable task) {
        // A Runnable has no result, so null is passed as the value. The future therefore yields
        // null when the task completes normally.
        return completionService.submit(decorate(task), null);
    }

    /**
     * Decorates a list of {@link Runnable}s and submits them to a {@link CompletionService}.
     *
     * @param completionService The completion service to submit work to. Must not be null.
     * @param tasks The work to submit to the completion service. Must not be null.
     * @return The future results.
     */
    @SuppressFBWarnings(value = "NP_NONNULL_PARAM_VIOLATION",
            justification = "when submitting Runnable, null is what it returns")
    default <T> List<Future<T>> submitAll(
            final CompletionService<T> completionService, final List<Runnable> tasks) {
        // Holds one future per task, in the same order as the input list.
        List<Future<T>> result = new ArrayList<>();
        // All tasks are decorated before any is submitted, so a decorator failure submits none. If
        // submit throws partway, the earlier tasks stay submitted.
        for (Runnable decoratedTask : decorate(tasks)) {
            result.add(completionService.submit(decoratedTask, null));
        }

        return result;
    }

    /**
     * Submits a {@link Runnable} to an {@link ExecutorService} and applies decorators before
     * execution.
     *
     * @param executorService The service which can execute the task. Must not be null.
     * @param task The work to submit to the executor service. Must not be null.
     * @return The future result.
     */
    default Future<?> submit(final ExecutorService executorService, final Runnable task) {
        // As for any Runnable given to an ExecutorService, get on this future returns null on
        // normal completion.
        return executorService.submit(decorate(task));
    }

    /**
     * Returns a {@link IRunnableDecoratorHelper} that does not actually apply any decorations.
     *
     * @return A {@link IRunnableDecoratorHelper} that does not perform any decoration.
     */
    static IRunnableDecoratorHelper getPassThroughHelper() {
        // Each call creates a new instance, and its decorate returns the same runnable object it
        // was given.
        return new IRunnableDecoratorHelper() {
            @Override
            public Runnable decorate(Runnable task) {
                return task;
            }
        };
    }
}
