package com.elverel.utils.threads;

import com.vallalor.threadutils.ICallableDecorator;
import com.elverel.utils.logging.LoggingDecorator;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A {@link ICallableDecoratorHelper} that applies the standard {@link ICallableDecorator}s.
 */
@Component
public class StandardCallableDecoratorHelper implements ICallableDecoratorHelper {
    private final ICallableDecorator m_loggingDecorator;
    private final ICallableDecorator m_siteContextDecorator;

    /**
     * Constructs a new <code>StandardCallableDecoratorHelper</code> that does not apply standard
     * {@link ICallableDecorator}s.
     */
    public StandardCallableDecoratorHelper() {
        // One identity decorator fills both slots, so decorate returns the task unchanged.
        ICallableDecorator decorator = new ICallableDecorator() {
            @Override
            public <T> Callable<T> wrapCallable(Callable<T> callable) {
                return callable;
            }
        };

        m_loggingDecorator = decorator;
        m_siteContextDecorator = decorator;
    }

    /**
     * Constructs a new <code>StandardCallableDecoratorHelper</code> that applies standard
     * {@link ICallableDecorator}s.
     * 
     * @param decorator The site context decorator to apply.
     */
    @Autowired
    public StandardCallableDecoratorHelper(
            @Qualifier("siteContextDecorator") final ICallableDecorator decorator) {
        // LoggingDecorator is assigned here to an ICallableDecorator field and to an
        // IRunnableDecorator field in the runnable helper, so it implements both.
        this.m_loggingDecorator = new LoggingDecorator();
        this.m_siteContextDecorator = decorator;
    }

    @Override
    public <T> Callable<T> decorate(final Callable<T> task) {
        // Site context wraps first and logging wraps that, so logging is the outer layer and runs
        // around the site-context wrapper. Swapping the calls reverses that nesting.
        return m_loggingDecorator.wrapCallable(m_siteContextDecorator.wrapCallable(task));
    }
}
