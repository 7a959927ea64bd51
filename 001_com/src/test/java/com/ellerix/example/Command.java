package com.ellerix.example;

import com.ellerix.component.autoconfigure.dispatch.interfaces.TwoGenericInterface;

/** The example's handler contract: input type T, result type R. */
public interface Command<T, R> extends TwoGenericInterface<T, R> {

    R handle(T input);
}
