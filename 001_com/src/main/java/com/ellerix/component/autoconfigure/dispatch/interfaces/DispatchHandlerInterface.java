/*
 * Declares the base contract for dispatch handlers: each implementation names its generic raw
 * interface, and the default methods resolve that interface's type arguments against the concrete
 * class and pick one out by index.
 */
package com.ellerix.component.autoconfigure.dispatch.interfaces;

import com.ellerix.component.autoconfigure.dispatch.GenericResolver;
import com.ellerix.component.autoconfigure.dispatch.anno.DispatchGroup;

import java.lang.reflect.Type;

import org.springframework.util.ObjectUtils;

/**
 * 调度处理器接口，实现该接口的将被注册为调度
 */
@DispatchGroup
public interface DispatchHandlerInterface {

    /**
     * 获取接口处理的泛型接口
     */
    Class<? extends DispatchHandlerInterface> getRawType();

    /**
     * 获取接口泛型
     */
    default Type[] getGenericTypes(){
        return GenericResolver.resolveGeneric(getRawType(), this.getClass());
    }

    /**
     * 获取第index个泛型
     */
    default Type getGenericTypes(int index){
        Type[] types = getGenericTypes();
        // Returns null instead of throwing when nothing was resolved or the index is outside
        // 0..length-1; with two resolved types, index 2 gives null.
        if(ObjectUtils.isEmpty(types) || index < 0 || index > types.length - 1){
            return null;
        }
        return getGenericTypes()[index];
    }

    /**
     * 获取第一个泛型参数类型
     */
    default Type getGenericFirstParamType(){
        return getGenericTypes(0);
    }

    /**
     * 获取返回类型
     */
    default Type getGenericReturnType(){
        return getGenericTypes(1);
    }
}
