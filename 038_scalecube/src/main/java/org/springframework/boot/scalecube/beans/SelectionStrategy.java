/*
 * Runtime annotation for fields and parameters that names which Router to use, either by its class
 * or by a name.
 */
package org.springframework.boot.scalecube.beans;

import io.scalecube.services.routing.Router;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SelectionStrategy {

    // Defaults to the base Router interface itself rather than a concrete router class.
    Class<? extends Router> routerType() default Router.class;

    String router() default "";
}
