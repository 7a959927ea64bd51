/*
 * Runs when EnableDispatchHandler is imported. Spring first injects the environment and resource
 * loader through the Aware callbacks, then calls registerBeanDefinitions. That method picks the
 * packages to scan and passes them to a DispatchHandlerScanner, which registers the handler bean
 * definitions in the given registry. Both fields must therefore be set before scanning.
 */
package com.ellerix.component.autoconfigure.dispatch.config;

import com.ellerix.component.autoconfigure.dispatch.anno.EnableDispatchHandler;

import java.util.Optional;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.StandardAnnotationMetadata;
import org.springframework.core.type.StandardClassMetadata;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

public class DispatchHandlerRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware, ResourceLoaderAware {

    private Environment environment;

    private ResourceLoader resourceLoader;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        MergedAnnotation<EnableDispatchHandler> enableAnno = metadata.getAnnotations()
                .get(EnableDispatchHandler.class);
        // Reads the basePackage attribute that was declared on the importing class.
        String[] basePackages = enableAnno.getStringArray("basePackage");
        if (ObjectUtils.isEmpty(basePackages)) {
            // The fallback uses the annotated class's own package, for example com.example.app for
            // com.example.app.Application. It applies only when the metadata is reflection-based
            // StandardAnnotationMetadata; otherwise the result is null.
            basePackages = Optional.of(metadata)//
                    .filter(data -> data instanceof StandardAnnotationMetadata)//
                    .map(data -> ((StandardAnnotationMetadata) data))//
                    .map(StandardClassMetadata::getIntrospectedClass)//
                    .map(Class::getPackage)//
                    .map(Package::getName)//
                    .map(name -> new String[] { name })//
                    .orElse(null);
        }
        // A null or empty package list fails with IllegalArgumentException before anything is
        // scanned.
        Assert.notEmpty(basePackages, "未定义扫描包");

        DispatchHandlerScanner scanner = new DispatchHandlerScanner(registry, environment, resourceLoader);
        // Registers each matching definition in the registry right away, and the name generator
        // tags it with its group and routes.
        scanner.scan(basePackages);
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

}
