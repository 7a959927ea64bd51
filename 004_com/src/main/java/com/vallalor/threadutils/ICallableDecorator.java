package com.vallalor.threadutils;

import java.util.concurrent.Callable;

/**
 * Wraps a task before it is handed to another thread.
 */
public interface ICallableDecorator
{
    <T> Callable<T> wrapCallable(Callable<T> task);
}
