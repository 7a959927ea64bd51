/*
 * Classpath scanner that registers only dispatch handler classes, naming and tagging their
 * definitions through the custom name generator.
 */
package com.ellerix.component.autoconfigure.dispatch.config;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;

public class DispatchHandlerScanner extends ClassPathBeanDefinitionScanner {

    public DispatchHandlerScanner(BeanDefinitionRegistry registry, Environment environment,
            ResourceLoader resourceLoader) {
        // false turns off the default @Component filters, so the filter added next is the only
        // include filter.
        super(registry, false, environment, resourceLoader);
        addIncludeFilter(new DispatchHandlerBeanFilter());
        setBeanNameGenerator(new DispatchHandlerBeanNameGenerator());
    }

}
