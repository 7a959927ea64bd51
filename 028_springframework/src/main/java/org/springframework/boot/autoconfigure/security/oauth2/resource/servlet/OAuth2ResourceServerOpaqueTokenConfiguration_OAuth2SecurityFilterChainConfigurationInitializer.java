/*
 * Adds the opaque-token resource-server security configuration to a GenericApplicationContext and,
 * after a separate check, its opaqueTokenSecurityFilterChain bean. Both registrations depend on
 * the ConditionService held by the bean factory. The filter chain is considered only after the
 * configuration itself has been registered, because its supplier looks that configuration up from
 * the context.
 */
package org.springframework.boot.autoconfigure.security.oauth2.resource.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

public class OAuth2ResourceServerOpaqueTokenConfiguration_OAuth2SecurityFilterChainConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// An existing bean of the configuration type makes this a no-op, so running the
		// initializer more than once adds nothing.
		if (conditions.matches(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration.class).length == 0) {
			context.registerBean(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration.class, () -> new org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration());
			// The two-argument check decides on the SecurityFilterChain bean by itself. If it
			// fails, the configuration stays registered without a filter chain.
			if (conditions.matches(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration.class, SecurityFilterChain.class)) {
		context.registerBean("opaqueTokenSecurityFilterChain", SecurityFilterChain.class, () -> {
			try {
				// The configuration bean and HttpSecurity are resolved lazily, at the moment the
				// filter chain bean is instantiated.
				return context.getBean(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerOpaqueTokenConfiguration.OAuth2SecurityFilterChainConfiguration.class).opaqueTokenSecurityFilterChain(context.getBean(HttpSecurity.class));
			}
			catch (java.lang.Exception e) {
				// Wraps any checked exception from opaqueTokenSecurityFilterChain so it can escape
				// the Supplier.
				throw new java.lang.IllegalStateException(e);
			}
		});
			}

		}
	}

}
