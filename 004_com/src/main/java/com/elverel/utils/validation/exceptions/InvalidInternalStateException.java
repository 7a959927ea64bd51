/*
 * Unchecked exception for broken internal state; ExceptionThrower.internalErrorThrower builds it
 * through the String constructor, and the other two constructors carry a cause.
 */
package com.elverel.utils.validation.exceptions;

public class InvalidInternalStateException extends RuntimeException
{
    static final long serialVersionUID = -448055867;

    public InvalidInternalStateException(String message)
    {
        super(message);
    }

    public InvalidInternalStateException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidInternalStateException(Throwable cause)
    {
        super(cause);
    }
}
