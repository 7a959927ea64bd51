/*
 * Builds the application's DispatchHandlerResolver by collecting every DispatchHandlerInterface
 * bean. Each bean is indexed by the group and routes that the name generator stored as bean
 * definition attributes during scanning. Handlers without those attributes are skipped.
 */
package com.ellerix.component.autoconfigure.dispatch.config;

import com.ellerix.component.autoconfigure.dispatch.DispatchHandlerResolver;
import com.ellerix.component.autoconfigure.dispatch.interfaces.DispatchHandlerInterface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class DispatchHandlerAutoConfiguration {

    @Bean
    @Primary
    @ConditionalOnMissingBean(DispatchHandlerResolver.class)
    public DispatchHandlerResolver dispatcherHandlerResolver(ConfigurableListableBeanFactory beanFactory) {
        Map<String, DispatchHandlerInterface> handlerMap = beanFactory.getBeansOfType(DispatchHandlerInterface.class);

        Map<String, Map<String, DispatchHandlerInterface>> groupHandlerMap = new LinkedHashMap<>();
        for (Map.Entry<String, DispatchHandlerInterface> handlerEntry : handlerMap.entrySet()) {
            // Throws NoSuchBeanDefinitionException for a handler bean that has no definition in
            // this factory.
            BeanDefinition definition = beanFactory.getBeanDefinition(handlerEntry.getKey());

            String group = objToT(definition.getAttribute("dispatcher.group"));
            String[] routes = objToT(definition.getAttribute("dispatcher.routes"));

            // A blank group or missing routes skips the handler instead of failing.
            if (!StringUtils.hasText(group) || ObjectUtils.isEmpty(routes)) {
                continue;
            }

            Map<String, DispatchHandlerInterface> dispatcherHandlerMap = groupHandlerMap.computeIfAbsent(group,
                    key -> new LinkedHashMap<>());

            for (int i = 0; i < routes.length; i++) {
                String route = routes[i];
                // put returns the handler already stored for that key. A non-null result means two
                // handlers claim the same group and route, and the assertion stops startup with
                // IllegalArgumentException.
                DispatchHandlerInterface result = dispatcherHandlerMap.put(route, handlerEntry.getValue());
                Assert.isNull(result, "group [" + group + "] route [" + route + "] 重复定义");
            }

        }

        return new DispatchHandlerResolver(groupHandlerMap);
    }

    /**
     * This is an unchecked cast, so a wrongly typed attribute fails at the caller's assignment.
     */
    private <T> T objToT(Object value) {
        if (value == null) {
            return null;
        }
        return (T) value;
    }
}
