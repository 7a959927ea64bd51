package com.elverel.utils.logging;

import com.vallalor.threadutils.ICallableDecorator;
import com.vallalor.threadutils.IRunnableDecorator;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.MDC;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Highest precedence puts this decorator ahead of other decorators in Spring ordering.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class LoggingDecorator implements IRunnableDecorator, ICallableDecorator {

    @Override
    public Runnable apply(final Runnable runnable) {
        // The MDC is captured now, on the thread that submits the task, not when it runs.
        return new RunnableWithMDC(runnable);
    }

    @Override
    public <T> Callable<T> wrapCallable(final Callable<T> task) {
        return new CallableWithMDC<>(task);
    }

    /**
     * A decorator that does the following:
     * 1) Captures the MDC context from the thread that scheduled the
     *    runnable
     * 2) Makes that MDC context available to slf4j logging calls
     *    during the runnable's execution by the executor's worker
     *    thread
     * 3) Clears the MDC context from the worker thread after the
     *    runnable has finished executing to avoid binding the runnable
     *    context to slf4j logging calls made later on the worker
     *    thread.
     */
    private static class RunnableWithMDC implements Runnable {

        private final Runnable m_originalRunnable;
        private final Map<String, String> m_loggingContext;

        RunnableWithMDC(final Runnable runnable) {
            m_originalRunnable = Objects.requireNonNull(runnable);
            // getCopyOfContextMap returns null when the caller has no context, which run handles.
            m_loggingContext = MDC.getCopyOfContextMap(); // callers thread
        }

        @Override
        public void run() {
            try {
                // Clearing first drops anything left on a pooled worker thread, so a null context
                // really runs with an empty MDC.
                MDC.clear(); // executors worker thread
                if (m_loggingContext != null) {
                    MDC.setContextMap(m_loggingContext);
                }

                // Delegate to the original runnable instance
                m_originalRunnable.run();
            } finally {
                // The finally block clears even when the task throws, so the context cannot leak
                // to the next task on this thread.
                MDC.clear(); // executors worker thread
            }
        }
    }

    /**
     * A decorator that does the following:
     * 1) Captures the MDC context from the thread that scheduled the
     *    callable
     * 2) Makes that MDC context available to slf4j logging calls
     *    during the callable's execution by the executor's worker
     *    thread
     * 3) Clears the MDC context from the worker thread after the
     *    callable has finished executing to avoid binding the callable
     *    context to slf4j logging calls made later on the worker
     *    thread.
     */
    private static class CallableWithMDC<T> implements Callable<T> {

        private final Callable<T> m_originalCallable;
        private final Map<String, String> m_loggingContext;

        CallableWithMDC(final Callable<T> callable) {
            m_originalCallable = Objects.requireNonNull(callable);
            // Captured at construction, so a context changed after submitting does not reach the
            // task.
            m_loggingContext = MDC.getCopyOfContextMap(); // callers thread
        }

        @Override
        public T call() throws Exception {
            try {
                // Cleared before install for the same reason as in RunnableWithMDC: stale worker
                // state must not mix in.
                MDC.clear(); // executors worker thread
                if (m_loggingContext != null) {
                    MDC.setContextMap(m_loggingContext);
                }

                // Delegate to the original callable instance
                return m_originalCallable.call();
            } finally {
                // Runs after the return value is computed and on exceptions, so the worker always
                // ends with an empty MDC.
                MDC.clear(); // executors worker thread
            }
        }
    }
}
