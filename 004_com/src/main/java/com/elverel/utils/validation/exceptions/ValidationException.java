package com.elverel.utils.validation.exceptions;

/**
 * A failed validation or precondition.
 */
public class ValidationException extends RuntimeException
{
    public ValidationException(String message)
    {
        super(message);
    }
}
