/*
 * Handler base with one type argument; its raw type lets the parent resolve that single argument.
 */
package com.ellerix.component.autoconfigure.dispatch.interfaces;

/**
 * 一个泛型的调度处理器接口
 */
public interface OneGenericInterface<T>
    extends DispatchHandlerInterface {

    @Override
    default Class<? extends DispatchHandlerInterface> getRawType(){
        return OneGenericInterface.class;
    }
}
