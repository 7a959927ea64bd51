/*
 * Registers the servlet Cloud Foundry actuator beans when Spring MVC's DispatcherServlet class is
 * present. After a ConditionService check and a duplicate-type check, it registers the
 * configuration instance. It then registers the optionally conditioned health and info extensions
 * and the servlet handler mapping. Each of these is a supplier that calls the configuration's
 * factory method with beans fetched from the context at creation time. Finally, the nested
 * web-security initializer runs on the same context.
 */
package org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet;

import org.springframework.beans.factory.config.BeanDefinitionCustomizer;
import org.springframework.boot.actuate.endpoint.invoke.ParameterValueMapper;
import org.springframework.boot.actuate.endpoint.web.EndpointMediaTypes;
import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpointsSupplier;
import org.springframework.boot.actuate.endpoint.web.annotation.ServletEndpointsSupplier;
import org.springframework.boot.actuate.health.HealthEndpointWebExtension;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.boot.info.GitProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CloudFoundryActuatorAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Computed once per class load. When false, initialize returns without touching the context,
	 * so it never asks for a condition service in an application without Spring MVC.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.web.servlet.DispatcherServlet", null);

	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// A non-zero count means a definition of this type already exists. In that case the
			// whole block, including the nested initializer, is skipped instead of registering
			// beans twice.
			if (conditionService.matches(CloudFoundryActuatorAutoConfiguration.class) && context.getBeanFactory().getBeanNamesForType(CloudFoundryActuatorAutoConfiguration.class).length == 0) {
				context.registerBean(CloudFoundryActuatorAutoConfiguration.class, () -> new CloudFoundryActuatorAutoConfiguration(), new BeanDefinitionCustomizer[0]);
				// Each extension is checked on its own against the configuration class. A rejected
				// health or info extension is simply not defined, and the other beans are
				// unaffected.
				if (conditionService.matches(CloudFoundryActuatorAutoConfiguration.class, CloudFoundryHealthEndpointWebExtension.class)) {
					context.registerBean("cloudFoundryHealthEndpointWebExtension", CloudFoundryHealthEndpointWebExtension.class,
						() -> context.getBean(CloudFoundryActuatorAutoConfiguration.class).cloudFoundryHealthEndpointWebExtension(context.getBean(HealthEndpointWebExtension.class)),
						new BeanDefinitionCustomizer[0]);
				}
				if (conditionService.matches(CloudFoundryActuatorAutoConfiguration.class, CloudFoundryInfoEndpointWebExtension.class)) {
					context.registerBean("cloudFoundryInfoEndpointWebExtension", CloudFoundryInfoEndpointWebExtension.class,
						() -> context.getBean(CloudFoundryActuatorAutoConfiguration.class).cloudFoundryInfoEndpointWebExtension(context.getBean(GitProperties.class), context.getBeanProvider(InfoContributor.class)),
						new BeanDefinitionCustomizer[0]);
				}
				// Registered unconditionally within this block. The supplier gathers both servlet
				// and controller endpoint suppliers, a RestTemplateBuilder and the context itself,
				// and looks them up only when the mapping is created.
				context.registerBean("cloudFoundryWebEndpointServletHandlerMapping", CloudFoundryWebEndpointServletHandlerMapping.class,
					() -> context.getBean(CloudFoundryActuatorAutoConfiguration.class).cloudFoundryWebEndpointServletHandlerMapping(context.getBean(ParameterValueMapper.class), context.getBean(EndpointMediaTypes.class),
						context.getBean(RestTemplateBuilder.class), context.getBean(ServletEndpointsSupplier.class), context.getBean(ControllerEndpointsSupplier.class), context),
					new BeanDefinitionCustomizer[0]);
				// check children
				new CloudFoundryActuatorAutoConfiguration_IgnoredPathsWebSecurityConfigurerInitializer().initialize(context);
			}
		}
	}
}
