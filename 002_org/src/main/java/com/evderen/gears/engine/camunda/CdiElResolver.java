/*
 * Answers only base-less names, such as the first identifier of an expression. Every operation
 * first calls resolve. Only when a bean matches does it mark the context resolved and answer;
 * otherwise it returns a neutral value so the next resolver in the chain takes over.
 */
package com.evderen.gears.engine.camunda;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.Set;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

import org.camunda.bpm.engine.impl.javax.el.ELContext;
import org.camunda.bpm.engine.impl.javax.el.ELResolver;
import org.camunda.bpm.engine.impl.javax.el.PropertyNotWritableException;

/**
 * Resolves the top-level names of the expressions in this application's processes to the CDI beans of
 * that name (@Named). Beans are read-only; other names are left to the next resolver.
 */
public class CdiElResolver extends ELResolver {

    private final BeanManager beanManager;

    private CdiElResolver(BeanManager beanManager) {
        this.beanManager = beanManager;
    }

    public static ELResolver create(CDI<Object> cdi) {
        return new CdiElResolver(cdi.getBeanManager());
    }

    /**
     * Beans are looked up by EL name; an empty set gives null without asking the bean manager to
     * resolve it.
     */
    private Bean<?> resolve(Object base, Object property) {
        if (base != null || !(property instanceof String)) {
            return null;
        }
        Set<Bean<?>> beans = beanManager.getBeans((String) property);
        return beans.isEmpty() ? null : beanManager.resolve(beans);
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        Bean<?> bean = resolve(base, property);
        if (bean == null) {
            return null;
        }
        // Marking the property resolved stops the EL chain here, and a new creational context is
        // made for every lookup.
        context.setPropertyResolved(true);
        return beanManager.getReference(bean, Object.class, beanManager.createCreationalContext(bean));
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        Bean<?> bean = resolve(base, property);
        if (bean == null) {
            return null;
        }
        context.setPropertyResolved(true);
        return bean.getBeanClass();
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        if (resolve(base, property) == null) {
            // The property is not marked resolved, so false here only means this resolver has no
            // answer.
            return false;
        }
        context.setPropertyResolved(true);
        return true;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        // Unknown names fall through silently to the next resolver.
        if (resolve(base, property) != null) {
            throw new PropertyNotWritableException("Cannot set CDI bean '" + property + "'");
        }
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // A top-level name may be any bean, hence Object; nested properties are not handled here.
        return base == null ? Object.class : null;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }
}
