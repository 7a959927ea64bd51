/*
 * Handler base with two type arguments; its raw type lets the parent resolve T and R by index.
 */
package com.ellerix.component.autoconfigure.dispatch.interfaces;

/**
 * 两个泛型的调度处理器接口
 */
public interface TwoGenericInterface<T, R>
    extends DispatchHandlerInterface{


    @Override
    default Class<? extends DispatchHandlerInterface> getRawType(){
        return TwoGenericInterface.class;
    }
}
