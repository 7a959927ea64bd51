package com.elverel.utils.json;

/**
 * A JSON text or object that could not be converted.
 */
public class JsonException extends RuntimeException
{
    public JsonException(String message)
    {
        super(message);
    }
}
