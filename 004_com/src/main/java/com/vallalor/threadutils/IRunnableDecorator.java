package com.vallalor.threadutils;

/**
 * Wraps a runnable before it is handed to another thread.
 */
public interface IRunnableDecorator
{
    Runnable apply(Runnable runnable);
}
