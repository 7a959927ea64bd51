/*
 * Turns on dispatch handling. The imported registrar scans for handler classes and registers them,
 * and the imported auto-configuration builds the resolver from those beans.
 */
package com.ellerix.component.autoconfigure.dispatch.anno;

import com.ellerix.component.autoconfigure.dispatch.config.DispatchHandlerAutoConfiguration;
import com.ellerix.component.autoconfigure.dispatch.config.DispatchHandlerRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({ DispatchHandlerRegistrar.class })
@ImportAutoConfiguration({ DispatchHandlerAutoConfiguration.class })
public @interface EnableDispatchHandler {

    // Packages to scan. When this is empty, the package of the annotated class is used.
    public String[] basePackage() default {};

}
