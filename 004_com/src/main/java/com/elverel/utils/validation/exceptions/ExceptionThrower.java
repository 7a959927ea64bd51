/*
 * Builds and throws unchecked exceptions of a chosen type, with messages made of a fixed prefix,
 * an optional quoted name and a message value. The constructor looks up the type's single-String
 * constructor once through reflection. Each throw method funnels into throwException, which
 * formats the text and passes it to createException to build the instance. Two factory methods
 * preset the type and prefix for internal-state and precondition failures.
 */
package com.elverel.utils.validation.exceptions;

import com.elverel.utils.validation.utils.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ExceptionThrower<T extends RuntimeException>
{
    // Class data
    private final Constructor<T> m_exceptionConstructor;
    private final String m_messagePrefix;

    // Constructors
    public ExceptionThrower(Class<T> clazz, String messagePrefix)
    {
        m_messagePrefix = messagePrefix;
        try
        {
            // getConstructor finds only public constructors, so a type whose String constructor is
            // not public fails here, when the thrower is built, rather than on the first throw.
            m_exceptionConstructor = clazz.getConstructor(String.class);
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("The provided exception type does not implement a constructor that accepts a single String parameter", e);
        }
    }

    // Static creation method
    public static ExceptionThrower<InvalidInternalStateException> internalErrorThrower()
    {
        return new ExceptionThrower<>(InvalidInternalStateException.class, "Internal Error");
    }
    public static ExceptionThrower<ValidationException> preconditionErrorThrower()
    {
        return new ExceptionThrower<>(ValidationException.class, "Precondition not met");
    }

    // Interface methods
    public void throwIfFalse(boolean condition, String name, Object message)
    {
        if (!condition)
        {
            throwException(name, message);
        }
    }
    public void throwIfTrue(boolean condition, String name, Object message)
    {
        if (condition)
        {
            throwException(name, message);
        }
    }
    public void throwException(Object message)
    {
        throwException(null, message);
    }
    public void throwException(String name, Object message)
    {
        // Example: prefix "Precondition not met", name " age ", message 5 gives "Precondition not
        // met: 'age' 5". A null or blank name gives "Precondition not met: 5", and a null message
        // prints as "null".
        String fieldName = StringUtils.trimToEmpty(name);
        if (!fieldName.isEmpty())
        {
            fieldName = String.format(" '%s'", fieldName);
        }
        String validationProblem = String.format("%s:%s %s", m_messagePrefix, fieldName, String.valueOf(message));
        throw createException(validationProblem);
    }

    // Implementation methods
    private T createException(String message)
    {
        try
        {
            return m_exceptionConstructor.newInstance(message);
        }
        catch (IllegalAccessException | InstantiationException | InvocationTargetException e)
        {
            // Reached if the reflective call fails, including when the exception's own constructor
            // throws. The formatted text is kept and the reflective error rides along as a
            // suppressed exception.
            RuntimeException ex = new RuntimeException(message);
            ex.addSuppressed(e);
            throw ex;
        }
    }

}
