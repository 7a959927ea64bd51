/*
 * Registers the reactive Cloud Foundry actuator beans directly into a GenericApplicationContext.
 * It first gets the ConditionService from the bean factory. If that service accepts the
 * configuration, the configuration instance is registered once. Its factory-method beans are then
 * registered as suppliers, and each supplier fetches the configuration and its dependencies from
 * the context when the bean is created. Last, the same context goes to the nested ignored-paths
 * initializer, so that nested configuration is only considered when the outer one was registered.
 */
package org.springframework.boot.actuate.autoconfigure.cloudfoundry.reactive;

import org.springframework.beans.factory.config.BeanDefinitionCustomizer;
import org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet.CloudFoundryInfoEndpointWebExtension;
import org.springframework.boot.actuate.endpoint.invoke.ParameterValueMapper;
import org.springframework.boot.actuate.endpoint.web.EndpointMediaTypes;
import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpointsSupplier;
import org.springframework.boot.actuate.health.ReactiveHealthEndpointWebExtension;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.boot.info.GitProperties;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.web.reactive.function.client.WebClient;

public class ReactiveCloudFoundryActuatorAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	public void initialize(GenericApplicationContext context) {
		ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// Both tests must pass: the condition service must accept the configuration class, and no
		// bean of that type may be defined yet. A non-zero count skips the whole block, nested
		// initializer included, so a repeat call or an existing definition never causes duplicate
		// registration.
		if (conditionService.matches(ReactiveCloudFoundryActuatorAutoConfiguration.class) && context.getBeanFactory().getBeanNamesForType(ReactiveCloudFoundryActuatorAutoConfiguration.class).length == 0) {
			context.registerBean(ReactiveCloudFoundryActuatorAutoConfiguration.class, () -> new ReactiveCloudFoundryActuatorAutoConfiguration(), new BeanDefinitionCustomizer[0]);
			// The two-argument check decides each extension separately against its configuration
			// class. The health and info extensions can therefore each be left out while the
			// handler mapping below is still registered.
			if (conditionService.matches(ReactiveCloudFoundryActuatorAutoConfiguration.class, CloudFoundryReactiveHealthEndpointWebExtension.class)) {
				context.registerBean("cloudFoundryReactiveHealthEndpointWebExtension", CloudFoundryReactiveHealthEndpointWebExtension.class,
					() -> context.getBean(ReactiveCloudFoundryActuatorAutoConfiguration.class).cloudFoundryReactiveHealthEndpointWebExtension(context.getBean(ReactiveHealthEndpointWebExtension.class)),
					new BeanDefinitionCustomizer[0]);
			}
			if (conditionService.matches(ReactiveCloudFoundryActuatorAutoConfiguration.class, CloudFoundryInfoEndpointWebExtension.class)) {
				context.registerBean("cloudFoundryInfoEndpointWebExtension", CloudFoundryInfoEndpointWebExtension.class,
					() -> context.getBean(ReactiveCloudFoundryActuatorAutoConfiguration.class).cloudFoundryInfoEndpointWebExtension(context.getBean(GitProperties.class), context.getBeanProvider(InfoContributor.class)),
					new BeanDefinitionCustomizer[0]);
			}
			// This mapping has no per-bean condition, so it is registered whenever the
			// configuration is. Its dependencies are looked up inside the supplier, which resolves
			// them when the mapping is first created rather than during registration. The context
			// itself is passed as the final argument.
			context.registerBean("cloudFoundryWebFluxEndpointHandlerMapping", CloudFoundryWebFluxEndpointHandlerMapping.class,
				() -> context.getBean(ReactiveCloudFoundryActuatorAutoConfiguration.class)
					.cloudFoundryWebFluxEndpointHandlerMapping(context.getBean(ParameterValueMapper.class), context.getBean(EndpointMediaTypes.class),
						context.getBean(WebClient.Builder.class), context.getBean(ControllerEndpointsSupplier.class), context),
				new BeanDefinitionCustomizer[0]);
			// check children
			new ReactiveCloudFoundryActuatorAutoConfiguration_IgnoredPathsSecurityConfigurationInitializer().initialize(context);
		}
	}
}
