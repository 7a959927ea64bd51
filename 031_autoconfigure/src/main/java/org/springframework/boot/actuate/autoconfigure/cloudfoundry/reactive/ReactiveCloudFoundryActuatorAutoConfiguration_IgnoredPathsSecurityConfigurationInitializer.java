/*
 * Registers the reactive ignored-paths security configuration and its BeanPostProcessor. It does
 * so only when Spring Security's reactive filter-chain class can be loaded, the condition service
 * accepts the nested configuration, and no bean of that type exists yet. The post-processor's
 * supplier calls a method on the configuration bean, so both are registered together or not at
 * all.
 */
package org.springframework.boot.actuate.autoconfigure.cloudfoundry.reactive;

import org.springframework.beans.factory.config.BeanDefinitionCustomizer;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class ReactiveCloudFoundryActuatorAutoConfiguration_IgnoredPathsSecurityConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Evaluated once when the class is initialized. The null class loader lets ClassUtils use its
	 * default loader, and when the result is false initialize does nothing.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.security.web.server.MatcherSecurityWebFilterChain", null);

	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditionService.matches(ReactiveCloudFoundryActuatorAutoConfiguration.IgnoredPathsSecurityConfiguration.class) && context.getBeanFactory().getBeanNamesForType(ReactiveCloudFoundryActuatorAutoConfiguration.IgnoredPathsSecurityConfiguration.class).length == 0) {
				context.registerBean(ReactiveCloudFoundryActuatorAutoConfiguration.IgnoredPathsSecurityConfiguration.class,
					() -> new ReactiveCloudFoundryActuatorAutoConfiguration.IgnoredPathsSecurityConfiguration(),
					new BeanDefinitionCustomizer[0]);
				// Declared with the BeanPostProcessor type, so the context can find it by that
				// type. The configuration bean is fetched lazily inside the supplier.
				context.registerBean("webFilterChainPostProcessor", BeanPostProcessor.class,
					() -> context.getBean(ReactiveCloudFoundryActuatorAutoConfiguration.IgnoredPathsSecurityConfiguration.class).webFilterChainPostProcessor()
				, new BeanDefinitionCustomizer[0]);
			}
		}
	}
}
