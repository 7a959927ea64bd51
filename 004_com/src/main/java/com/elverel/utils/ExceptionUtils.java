package com.elverel.utils;

/**
 * Utilities for {@link Throwable}-related tasks.
 */
public class ExceptionUtils {

    /**
     * Given a {@link Throwable}, traverse its cause tree and return the first throwable that doesn't have a cause.
     *
     * @param throwable The exception to traverse the cause tree for.
     * @return The furthest cause down in the cause tree.
     */
    public static Throwable getDeepestCause(Throwable throwable) {
        // Recursion depth equals the length of the cause chain. A throwable with no cause is
        // returned unchanged.
        final Throwable cause = throwable.getCause();
        if (cause == null) {
            return throwable;
        }

        // Get the deepest cause, recursively.
        return getDeepestCause(cause);
    }
}
