package com.evderen.gears.engine.meta;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

/**
 * A meta manager whose types are the bean classes of the CDI container, known by their class name.
 */
public class CdiMetaManager implements MetaManager {

    private final Map<String, Class<?>> types;

    private CdiMetaManager(Map<String, Class<?>> types) {
        this.types = types;
    }

    public static MetaManager create(CDI<Object> cdi) {
        BeanManager beanManager = cdi.getBeanManager();
        Map<String, Class<?>> types = new HashMap<>();
        for (Bean<?> bean : beanManager.getBeans(Object.class, Any.Literal.INSTANCE)) {
            // only classes that are beans of their own type, not producers or the container's built-in beans
            if (bean.getTypes().contains(bean.getBeanClass())) {
                types.put(bean.getBeanClass().getName(), bean.getBeanClass());
            }
        }
        return new CdiMetaManager(types);
    }

    @Override
    public Class<?> getType(String name) {
        return types.get(name);
    }

    @Override
    public String getName(Class<?> type) {
        return types.get(type.getName()) == type ? type.getName() : null;
    }
}
