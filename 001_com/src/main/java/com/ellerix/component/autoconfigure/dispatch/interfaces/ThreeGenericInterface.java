/*
 * Handler base with three type arguments; its raw type lets the parent resolve T, F and R by
 * index.
 */
package com.ellerix.component.autoconfigure.dispatch.interfaces;

/**
 * 三个泛型的调度处理器接口
 */
public interface ThreeGenericInterface<T, F, R>
    extends DispatchHandlerInterface {

    @Override
    default Class<? extends DispatchHandlerInterface> getRawType(){
        return ThreeGenericInterface.class;
    }

}
