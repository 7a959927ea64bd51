package com.ellerix.component.autoconfigure.rabbit.anno;

import com.ellerix.component.autoconfigure.rabbit.IceRabbitAutoConfiguration;
import com.ellerix.mq.config.RabbitMultipleAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;

/**
 * @Description: mq服务器配置注解
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ImportAutoConfiguration(value = IceRabbitAutoConfiguration.class, exclude = {RabbitMultipleAutoConfiguration.class})
public @interface EnableMultipleRabbit {
}
