// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.theme.finders;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.stereotype.Component;

/** A bean that theme templates reach by its name. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Finder {

    @AliasFor(annotation = Component.class)
    String value() default "";
}
