/*
 * Registers optional tracing and performance-monitoring interceptors and pairs each with an
 * AspectJ pointcut advisor, so advice is applied only to classes matched by the expressions. The
 * class applies unless spring.aop.auto is set to something other than true, and only when the
 * AspectJ annotation classes are present. Each advisor bean depends on an interceptor bean being
 * in the context, so it must be created after the interceptors.
 */
package org.springframework.boot.autoconfigure.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.Advice;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.aop.interceptor.CustomizableTraceInterceptor;
import org.springframework.aop.interceptor.JamonPerformanceMonitorInterceptor;
import org.springframework.aop.interceptor.JamonPerformanceMonitorInterceptorCustom;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * {@link EnableAutoConfiguration Auto-configuration} for AOP customizations.
 */
@Configuration
@ConditionalOnClass({ EnableAspectJAutoProxy.class, Aspect.class, Advice.class })
@ConditionalOnProperty(prefix = "spring.aop", name = "auto", havingValue = "true", matchIfMissing = true)
@AutoConfigureAfter(AopAutoConfiguration.class)
public class AopAutoConfigurationAfter {
	// Created only when the JAMon Monitor class is present and the enabled flag is not "false";
	// properties under the given prefix are bound onto the returned instance after this method
	// returns.
	@Bean
	@ConditionalOnClass(name = "com.jamonapi.Monitor")
	@ConfigurationProperties("spring.aop.interceptor.jamon-performance-monitor")
	@ConditionalOnProperty(prefix = "spring.aop.interceptor.jamon-performance-monitor", name = "enabled", matchIfMissing = true)
	public JamonPerformanceMonitorInterceptorCustom jamonPerformanceMonitorInterceptor() {
		return new JamonPerformanceMonitorInterceptorCustom();
	}

	// Enabled by default; setting spring.aop.interceptor.customizable-trace.enabled to false also
	// removes the advisor below, which uses the same flag.
	@Bean
	@ConfigurationProperties("spring.aop.interceptor.customizable-trace")
	@ConditionalOnProperty(prefix = "spring.aop.interceptor.customizable-trace", name = "enabled", matchIfMissing = true)
	public CustomizableTraceInterceptor customizableTraceInterceptor() {
		// Placeholders are filled in on each call, e.g. "Entering method 'save(42)' of class
		// [com.example.Repo]".
		final StringBuilder enterMessage = new StringBuilder();
		enterMessage.append("Entering method '");
		enterMessage.append("$[methodName]");
		enterMessage.append('(');
		enterMessage.append("$[arguments]");
		enterMessage.append(")' of class [");
		enterMessage.append("$[targetClassName]");
		enterMessage.append(']');

		// The invocation time placeholder is elapsed milliseconds, e.g. "... took 12 ms.".
		final StringBuilder exitMessage = new StringBuilder();
		exitMessage.append("Exiting method '");
		exitMessage.append("$[methodName]");
		exitMessage.append("' of class [");
		exitMessage.append("$[targetClassName]");
		exitMessage.append("] took ");
		exitMessage.append("$[invocationTime]");
		exitMessage.append(" ms.");

		// Messages set here are defaults: bound properties under the prefix above are applied
		// afterwards and can replace them.
		final CustomizableTraceInterceptor customizableTraceInterceptor = new CustomizableTraceInterceptor();
		customizableTraceInterceptor.setEnterMessage(enterMessage.toString());
		customizableTraceInterceptor.setExitMessage(exitMessage.toString());
		return customizableTraceInterceptor;
	}

	// Needs a JamonPerformanceMonitorInterceptor bean already in the context, which is why this
	// class is ordered after the interceptor definitions it relies on.
	@Bean
	@ConditionalOnClass(name = "com.jamonapi.Monitor")
	@ConditionalOnBean(JamonPerformanceMonitorInterceptor.class)
	@ConfigurationProperties("spring.aop.advisor.jamon-performance-monitor")
	@ConditionalOnProperty(prefix = "spring.aop.interceptor.jamon-performance-monitor", name = "enabled", matchIfMissing = true)
	public AspectJExpressionPointcutAdvisor jamonPerformanceMonitorAdvisor(
			final JamonPerformanceMonitorInterceptor jamonPerformanceMonitorInterceptor) {
		final AspectJExpressionPointcutAdvisor aspectJExpressionPointcutAdvisor = new AspectJExpressionPointcutAdvisor();
		// Advises every method of a class annotated with @Controller.
		aspectJExpressionPointcutAdvisor
				.setExpression("@within(org.springframework.stereotype.Controller)");
		// The injected interceptor runs around each matched method call.
		aspectJExpressionPointcutAdvisor
				.setAdvice(jamonPerformanceMonitorInterceptor);
		return aspectJExpressionPointcutAdvisor;
	}

	// Skipped if no CustomizableTraceInterceptor bean exists, e.g. when tracing is disabled.
	@Bean
	@ConditionalOnBean(CustomizableTraceInterceptor.class)
	@ConfigurationProperties("spring.aop.advisor.customizable-trace")
	@ConditionalOnProperty(prefix = "spring.aop.interceptor.customizable-trace", name = "enabled", matchIfMissing = true)
	public AspectJExpressionPointcutAdvisor customizableTraceAdvisor(
			final CustomizableTraceInterceptor customizableTraceInterceptor) {
		// Properties under spring.aop.advisor.customizable-trace are bound after creation and can
		// change this advisor's settings.
		final AspectJExpressionPointcutAdvisor aspectJExpressionPointcutAdvisor = new AspectJExpressionPointcutAdvisor();
		aspectJExpressionPointcutAdvisor
				.setExpression("execution(@(@org.springframework.web.bind.annotation.RestController *) * *.* (..))");
		aspectJExpressionPointcutAdvisor
				.setAdvice(customizableTraceInterceptor);
		return aspectJExpressionPointcutAdvisor;
	}
}
