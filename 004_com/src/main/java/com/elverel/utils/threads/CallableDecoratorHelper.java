package com.elverel.utils.threads;

import com.google.common.collect.ImmutableList;
import com.vallalor.threadutils.ICallableDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link ICallableDecoratorHelper} interface that applies decorators.
 */
public class CallableDecoratorHelper implements ICallableDecoratorHelper {
    private final Logger m_logger = LoggerFactory.getLogger(CallableDecoratorHelper.class);
    private final List<ICallableDecorator> m_decorators;

    /**
     * Creates a new <code>CallableDecoratorHelper</code> that does not apply any decorators to
     * {@link Callable}s.
     */
    public CallableDecoratorHelper() {
        // With no decorators, decorate hands back the task itself, unchanged.
        this.m_decorators = Collections.emptyList();
    }

    /**
     * Creates a new <code>CallableDecoratorHelper</code> that applies a list of decorators to
     * {@link Callable}s. If there are multiple decorators, <code>decorators[0]</code> will be the
     * outermost decorator applied to the Callable.
     * 
     * @param decorators The list of decorators to use, must not be null.
     */
    public CallableDecoratorHelper(final List<ICallableDecorator> decorators) {
        // A null list fails fast with NullPointerException. A null element also fails, in the
        // logging loop below.
        Objects.requireNonNull(decorators);
        decorators.forEach(d -> m_logger
                .info("Discovered callable decorator: " + d.getClass().getName()));

        // Decorators are passed in with the first item being the last decorator to modify the
        // callable. Reverse order so that wrapping starts with the last item of the list.
        List<ICallableDecorator> listToReverse = new ArrayList<>(decorators);
        // Reversing makes decorators[0] the outermost wrapper. For [A, B] the stored order is [B,
        // A], so decorate(t) returns A(B(t)).
        Collections.reverse(listToReverse);
        // The copy is immutable and detached, so later changes to the caller's list have no
        // effect.
        m_decorators = ImmutableList.copyOf(listToReverse);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> Callable<T> decorate(final Callable<T> task) {
        // Apply decorator starting with the last one.
        Callable<T> decoratedCallable = task;
        // Each pass wraps the previous result, so the last stored decorator ends up outermost.
        for (ICallableDecorator decorator : m_decorators) {
            decoratedCallable = decorator.wrapCallable(decoratedCallable);
        }

        return decoratedCallable;
    }

}
