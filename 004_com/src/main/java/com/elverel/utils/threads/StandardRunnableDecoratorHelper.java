package com.elverel.utils.threads;

import com.vallalor.threadutils.IRunnableDecorator;
import com.elverel.utils.logging.LoggingDecorator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A {@link IRunnableDecoratorHelper} that applies the standard {@link IRunnableDecorator}s.
 */
@Component
public class StandardRunnableDecoratorHelper implements IRunnableDecoratorHelper {
    private final IRunnableDecorator m_loggingDecorator;
    private final IRunnableDecorator m_siteContextDecorator;

    /**
     * Constructs a new <code>StandardRunnableDecoratorHelper</code> that does not apply standard
     * {@link IRunnableDecorator}s.
     */
    public StandardRunnableDecoratorHelper() {
        // One identity decorator fills both slots, so decorate returns the task unchanged.
        IRunnableDecorator decorator = runnable -> runnable;

        m_loggingDecorator = decorator;
        m_siteContextDecorator = decorator;
    }

    /**
     * Constructs a new <code>StandardRunnableDecoratorHelper</code> that applies standard
     * {@link IRunnableDecorator}s.
     * 
     * @param decorator The site context decorator to apply.
     */
    @Autowired
    public StandardRunnableDecoratorHelper(
            @Qualifier("siteContextDecorator") final IRunnableDecorator decorator) {
        // Only the site-context decorator is injected. The logging decorator is always created
        // here.
        this.m_loggingDecorator = new LoggingDecorator();
        this.m_siteContextDecorator = decorator;
    }

    @Override
    public Runnable decorate(final Runnable task) {
        // Site context wraps first and logging wraps that, so logging is the outer layer. Swapping
        // the calls reverses that nesting.
        return m_loggingDecorator.apply(m_siteContextDecorator.apply(task));
    }
}
