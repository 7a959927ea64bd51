package com.ellerix.component.autoconfigure.dispatch.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 分发处理器注解
 * <p>
 * 用来定义处理器的key
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DispatchHandler {
    /**
     * 路由规则，必填，支持多个，也可在一项中使用,分隔
     */
    String[] route();

    /**
     * bean名称，为空时按类名、分组和路由生成
     */
    String beanName() default "";
}
