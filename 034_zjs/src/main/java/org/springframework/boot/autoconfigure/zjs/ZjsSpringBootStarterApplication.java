/*
 * Declares three beans: a startup health check runner, an aspect that logs RestTemplate calls, and
 * a controller advice that turns validation errors into response bodies. Each factory method runs
 * only when the context has no bean of that type yet, so a bean of the same type defined elsewhere
 * takes its place. The destroy hook does nothing.
 */
package org.springframework.boot.autoconfigure.zjs;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.zjs.advice.ExceptionControllerAdvice;
import org.springframework.boot.autoconfigure.zjs.advice.RestTemplateAspectLog;
import org.springframework.boot.autoconfigure.zjs.health.HealthApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ZjsSpringBootStarterApplication implements DisposableBean {

    @Bean
    @ConditionalOnMissingBean(HealthApplication.class)
    public HealthApplication healthApplication() {
        return new HealthApplication();
    }

    @Bean
    @ConditionalOnMissingBean(RestTemplateAspectLog.class)
    public RestTemplateAspectLog RestTemplateAspectLog() {
        return new RestTemplateAspectLog();
    }

    @Bean
    @ConditionalOnMissingBean(ExceptionControllerAdvice.class)
    public ExceptionControllerAdvice ExceptionControllerAdvice() {
        return new ExceptionControllerAdvice();
    }

    @Override
    public void destroy() throws Exception {

    }
}
