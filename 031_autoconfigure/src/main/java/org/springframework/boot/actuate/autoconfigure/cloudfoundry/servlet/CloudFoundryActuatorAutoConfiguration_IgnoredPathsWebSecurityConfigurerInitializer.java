/*
 * Registers the servlet ignored-paths web-security configurer. This happens only when Spring
 * Security's WebSecurity builder class is present, the condition service accepts the nested
 * configurer class, and no bean of that type is defined yet. It is run by the servlet actuator
 * initializer after the outer configuration has been registered, and it registers only this one
 * bean.
 */
package org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet;

import org.springframework.beans.factory.config.BeanDefinitionCustomizer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CloudFoundryActuatorAutoConfiguration_IgnoredPathsWebSecurityConfigurerInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Checked once at class initialization. Without Spring Security's web configuration support,
	 * initialize is a no-op.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.security.config.annotation.web.builders.WebSecurity", null);

	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditionService.matches(CloudFoundryActuatorAutoConfiguration.IgnoredPathsWebSecurityConfigurer.class) && context.getBeanFactory().getBeanNamesForType(CloudFoundryActuatorAutoConfiguration.IgnoredPathsWebSecurityConfigurer.class).length == 0) {
				context.registerBean(CloudFoundryActuatorAutoConfiguration.IgnoredPathsWebSecurityConfigurer.class,
					() -> new CloudFoundryActuatorAutoConfiguration.IgnoredPathsWebSecurityConfigurer(),
					new BeanDefinitionCustomizer[0]);
			}
		}
	}
}
