/*
 * Registers the OAuth2 client servlet security configuration and its oauth2SecurityFilterChain
 * bean in a GenericApplicationContext. The ConditionService taken from the bean factory decides
 * whether the configuration applies. When it does, the configuration instance is registered first,
 * then the filter chain, which is built later from that configuration bean and the context's
 * HttpSecurity.
 */
package org.springframework.boot.autoconfigure.security.oauth2.client.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

public class OAuth2WebSecurityConfiguration_OAuth2SecurityFilterChainConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// If a bean of the configuration type already exists, nothing here runs, so a second call
		// adds no duplicate configuration or filter chain definition.
		if (conditions.matches(org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2WebSecurityConfiguration.OAuth2SecurityFilterChainConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2WebSecurityConfiguration.OAuth2SecurityFilterChainConfiguration.class).length == 0) {
			context.registerBean(org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2WebSecurityConfiguration.OAuth2SecurityFilterChainConfiguration.class, () -> new org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2WebSecurityConfiguration.OAuth2SecurityFilterChainConfiguration());
		context.registerBean("oauth2SecurityFilterChain", SecurityFilterChain.class, () -> {
			try {
				// This supplier runs only when the bean is first created, so both the
				// configuration bean and an HttpSecurity bean must be resolvable by then.
				return context.getBean(org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2WebSecurityConfiguration.OAuth2SecurityFilterChainConfiguration.class).oauth2SecurityFilterChain(context.getBean(HttpSecurity.class));
			}
			catch (java.lang.Exception e) {
				// A Supplier cannot throw checked exceptions, so anything the builder method
				// throws surfaces as an IllegalStateException when the bean is created.
				throw new java.lang.IllegalStateException(e);
			}
		});
		}
	}

}
