/*
 * Wires Jersey auto-configuration into a GenericApplicationContext through suppliers instead of
 * reflection. When Jersey's SpringComponentProvider and the servlet API are present and the
 * ConditionService accepts JerseyAutoConfiguration, it registers that class and, one by one, the
 * beans it produces. It then hands off to the nested Jackson customizer initializer and adds
 * property binding support plus JerseyProperties. Dependencies are looked up only when a bean is
 * first created, not at registration time.
 */
package org.springframework.boot.autoconfigure.jersey;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.boot.autoconfigure.web.servlet.JerseyApplicationPath;
import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class JerseyAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	private static final boolean enabled = ClassUtils.isPresent("org.glassfish.jersey.server.spring.SpringComponentProvider", null)
			&& ClassUtils.isPresent("javax.servlet.ServletRegistration", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(JerseyAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(JerseyAutoConfiguration.class).length == 0) {
				// Constructor arguments are resolved inside the supplier, which is why
				// JerseyProperties can be registered further down. getBeanProvider tolerates zero
				// or many ResourceConfigCustomizer beans.
				context.registerBean(JerseyAutoConfiguration.class,
						() -> new JerseyAutoConfiguration(context.getBean(JerseyProperties.class),
								context.getBean(ResourceConfig.class),
								context.getBeanProvider(ResourceConfigCustomizer.class)));
				// The two-argument matches checks the configuration class together with the bean
				// type, so a failing check drops only that one bean.
				if (conditions.matches(JerseyAutoConfiguration.class, FilterRegistrationBean.class)) {
					context.registerBean("jerseyFilterRegistration", FilterRegistrationBean.class,
							() -> context.getBean(JerseyAutoConfiguration.class).jerseyFilterRegistration(context.getBean(JerseyApplicationPath.class)));
				}
				if (conditions.matches(JerseyAutoConfiguration.class, ServletRegistrationBean.class)) {
					context.registerBean("jerseyServletRegistration", ServletRegistrationBean.class,
							() -> context.getBean(JerseyAutoConfiguration.class).jerseyServletRegistration(context.getBean(JerseyApplicationPath.class)));
				}
				// This uses the same check as jerseyFilterRegistration. The distinct bean name
				// lets both filter registrations coexist.
				if (conditions.matches(JerseyAutoConfiguration.class, FilterRegistrationBean.class)) {
					context.registerBean("requestContextFilter", FilterRegistrationBean.class,
							() -> context.getBean(JerseyAutoConfiguration.class).requestContextFilter());
				}
				if (conditions.matches(JerseyAutoConfiguration.class, JerseyApplicationPath.class)) {
					context.registerBean("jerseyApplicationPath", JerseyApplicationPath.class,
							() -> context.getBean(JerseyAutoConfiguration.class).jerseyApplicationPath());
				}
				// This call sits inside the matched branch, so the Jackson customizer is never
				// registered without JerseyAutoConfiguration.
				new JerseyAutoConfiguration_JacksonResourceConfigCustomizerInitializer().initialize(context);
				ConfigurationPropertiesBindingPostProcessor.register(context);
				// Skipped if JerseyProperties was already defined, so a user-supplied instance is
				// kept.
				if (context.getBeanFactory().getBeanNamesForType(JerseyProperties.class).length == 0) {
					context.registerBean(JerseyProperties.class, () -> new JerseyProperties());
				}
			}
		}
	}
}
