/*
 * Names the group that a handler class's routes belong to. The name generator reads it with
 * AnnotationUtils.findAnnotation, so it may also sit on a superclass or an interface.
 */
package com.ellerix.component.autoconfigure.dispatch.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DispatchGroup {

    final String DEFAULT_GROUP = "default";
    /**
     * 分组标识
     */
    String value() default DEFAULT_GROUP;

}
