package com.elverel.utils.threads;

import com.google.common.collect.ImmutableList;
import com.vallalor.threadutils.IRunnableDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link IRunnableDecoratorHelper} interface that applies decorators.
 */
public class RunnableDecoratorHelper implements IRunnableDecoratorHelper {
    private final Logger m_logger = LoggerFactory.getLogger(RunnableDecoratorHelper.class);
    private final List<IRunnableDecorator> m_decorators;

    /**
     * Creates a new <code>RunnableDecoratorHelper</code> that does not apply any decorators to
     * {@link Runnable}s.
     */
    public RunnableDecoratorHelper() {
        // With no decorators, decorate hands back the task itself, unchanged.
        this.m_decorators = Collections.emptyList();
    }

    /**
     * Creates a new <code>RunnableDecoratorHelper</code> that applies a list of decorators to
     * {@link Runnable}s. If there are multiple decorators, <code>decorators[0]</code> will be the
     * outermost decorator applied to the Runnable.
     * 
     * @param decorators The list of decorators to use, must not be null.
     */
    public RunnableDecoratorHelper(final List<IRunnableDecorator> decorators) {
        // A null list fails fast with NullPointerException. A null element also fails, in the
        // logging loop below.
        Objects.requireNonNull(decorators);
        decorators.forEach(d -> m_logger
                .info("Discovered runnable decorator: " + d.getClass().getName()));

        // Decorators are passed in with the first item being the last decorator to modify the
        // runnable. Reverse order so that wrapping starts with the last item of the list.
        List<IRunnableDecorator> listToReverse = new ArrayList<>(decorators);
        // Reversing makes decorators[0] the outermost wrapper. For [A, B] the stored order is [B,
        // A], so decorate(r) returns A(B(r)).
        Collections.reverse(listToReverse);
        // The copy is immutable and detached, so later changes to the caller's list have no
        // effect.
        m_decorators = ImmutableList.copyOf(listToReverse);
    }

    @Override
    public Runnable decorate(final Runnable task) {
        // Apply decorator starting with the last one.
        Runnable decoratedRunnable = task;
        // Each pass wraps the previous result, so the last stored decorator ends up outermost.
        for (IRunnableDecorator decorator : m_decorators) {
            decoratedRunnable = decorator.apply(decoratedRunnable);
        }

        return decoratedRunnable;
    }

    @Override
    public List<Runnable> decorate(final List<Runnable> tasks) {
        // Keeps input order and decorates each task on its own. An empty list yields an empty
        // list.
        return tasks.stream().map(this::decorate).collect(Collectors.toList());
    }
}
