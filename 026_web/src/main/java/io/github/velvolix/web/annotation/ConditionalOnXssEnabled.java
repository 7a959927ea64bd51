package io.github.velvolix.web.annotation;

import io.github.velvolix.web.configuration.properties.XssProperties;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * @description 开启 xss 配置
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@ConditionalOnProperty(prefix = XssProperties.PREFIX, name = XssProperties.ENABLED, havingValue = "true")
public @interface ConditionalOnXssEnabled {
}
