/*
 * Registers the JWT resource-server security configuration in a GenericApplicationContext and,
 * when allowed, its jwtSecurityFilterChain bean. The ConditionService from the bean factory is
 * asked twice: once for the configuration class, then for its SecurityFilterChain bean. So the
 * configuration can end up registered without the filter chain.
 */
package org.springframework.boot.autoconfigure.security.oauth2.resource.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

public class OAuth2ResourceServerJwtConfiguration_OAuth2SecurityFilterChainConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// The whole block is skipped when the condition fails or a bean of the configuration type
		// already exists, which keeps repeated initialization from adding duplicates.
		if (conditions.matches(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration.class).length == 0) {
			context.registerBean(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration.class, () -> new org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration());
			if (conditions.matches(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration.class, SecurityFilterChain.class)) {
		context.registerBean("jwtSecurityFilterChain", SecurityFilterChain.class, () -> {
			try {
				// This runs only when the bean is first requested. It fetches the registered
				// configuration instance and the context's HttpSecurity, so both must be
				// resolvable then.
				return context.getBean(org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerJwtConfiguration.OAuth2SecurityFilterChainConfiguration.class).jwtSecurityFilterChain(context.getBean(HttpSecurity.class));
			}
			catch (java.lang.Exception e) {
				// Checked exceptions cannot leave a Supplier, so they are wrapped here and appear
				// at bean creation.
				throw new java.lang.IllegalStateException(e);
			}
		});
			}

		}
	}

}
