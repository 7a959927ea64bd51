/*
 * Names Spring beans for classes that carry the dispatch annotations, and checks those
 * annotations. It loads the class, reads its group and routes, and stores both as attributes on
 * the bean definition. Naming therefore also records routing data for later use.
 */
package com.ellerix.component.autoconfigure.dispatch.config;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchGroup;
import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;

import java.util.stream.Stream;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DispatchHandlerBeanNameGenerator implements BeanNameGenerator {

    @Override
    public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {

        try {
            Class<?> clazz = Class.forName(definition.getBeanClassName());
            // findAnnotation also searches meta-annotations, interfaces and superclasses.
            // getAnnotation below checks only annotations present on the class.
            DispatchGroup groupAnno = AnnotationUtils.findAnnotation(clazz, DispatchGroup.class);
            Assert.notNull(groupAnno, "找不到" + DispatchGroup.class + "注解");

            DispatchHandler handlerAnno = clazz.getAnnotation(DispatchHandler.class);
            Assert.notNull(handlerAnno, "找不到" + DispatchHandler.class + "注解");

            // The generated name for class Foo, group "g" and routes {"a","b"} is "Foo::g..a&b".
            String group = groupAnno.value();
            // Entries are split on commas; parts are trimmed, blank parts dropped and duplicates
            // removed; e.g. {" a,b ", "b"} gives {"a","b"}.
            String[] routes = Stream.of(handlerAnno.route())//
                    .flatMap(route -> Stream.of(route.split(",")))//
                    .map(String::trim)//
                    .filter(StringUtils::hasText)//
                    .distinct()//
                    .toArray(String[]::new);

            // These checks run after normalization, so a route list of only commas or blanks fails
            // here. Assert throws IllegalArgumentException.
            Assert.hasText(group, DispatchGroup.class + "注解group不能为空");
            Assert.notEmpty(routes, DispatchHandler.class + "注解route不能为空");

            // 添加属性值
            definition.setAttribute("dispatcher.group", group);
            // The attributes are set before the name is chosen, so they are recorded even when an
            // explicit beanName is used.
            definition.setAttribute("dispatcher.routes", routes);

            // 未指定beanName时按类名、分组和路由生成
            return StringUtils.hasText(handlerAnno.beanName()) ? handlerAnno.beanName()
                    : (clazz.getSimpleName() + "::" + groupAnno.value() + ".." + String.join("&",
                            routes));

        } catch (ClassNotFoundException e) {
            // generateBeanName declares no checked exceptions, so the lookup failure is wrapped.
            throw new RuntimeException(e);
        }
    }

}
