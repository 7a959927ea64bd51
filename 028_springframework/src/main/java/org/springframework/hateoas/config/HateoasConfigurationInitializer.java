/*
 * Registers the HATEOAS configuration and each bean its factory methods would produce, but only
 * when no HateoasConfiguration bean is registered yet, so repeated initialization adds nothing.
 * The configuration is built once, as its own bean, with the context set directly into its field.
 * Every other supplier fetches that bean and calls the matching factory method, passing
 * dependencies it looks up lazily. The plugin-registry registrar is queued through
 * ImportRegistrars so that it also processes the configuration class.
 */
package org.springframework.hateoas.config;

import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.DirectFieldAccessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.hateoas.client.LinkDiscoverers;
import org.springframework.hateoas.mediatype.MessageResolver;
import org.springframework.hateoas.server.LinkRelationProvider;
import org.springframework.hateoas.server.core.AnnotationLinkRelationProvider;
import org.springframework.hateoas.server.core.DelegatingLinkRelationProvider;
import org.springframework.init.func.ImportRegistrars;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.plugin.core.PluginRegistry;
import org.springframework.plugin.core.config.PluginRegistriesBeanDefinitionRegistrar;
import org.springframework.plugin.core.support.PluginRegistryFactoryBean;

/**
 * Registers functionally the beans that HateoasConfiguration would otherwise contribute.
 */
public class HateoasConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		// The type check makes this method idempotent: a context that already holds the
		// configuration is left untouched.
		if (context.getBeanFactory().getBeanNamesForType(HateoasConfiguration.class).length == 0) {
			context.registerBean(HateoasConfiguration.class, () -> {
				HateoasConfiguration configuration = new HateoasConfiguration();
				// The configuration's only injected field.
				new DirectFieldAccessor(configuration).setPropertyValue("context", context);
				return configuration;
			});
			// @EnablePluginRegistries(LinkDiscoverer.class) on the configuration.
			InfrastructureUtils.getBean(context.getBeanFactory(), ImportRegistrars.class).add(HateoasConfiguration.class,
					PluginRegistriesBeanDefinitionRegistrar.class);
			context.registerBean("messageResolver", MessageResolver.class,
					() -> context.getBean(HateoasConfiguration.class).messageResolver());
			// A bean provider is passed for ObjectMapper, so the lookup happens inside the
			// configuration and an absent mapper is not an error here.
			// HypermediaMappingInformation beans are collected in their declared order, and an
			// empty list results when there are none.
			context.registerBean("hypermediaWebMvcConverters", WebConverters.class,
					() -> context.getBean(HateoasConfiguration.class).hypermediaWebMvcConverters(
							context.getBeanProvider(ObjectMapper.class),
							context.getBeanProvider(HypermediaMappingInformation.class).orderedStream().collect(Collectors.toList())));
			context.registerBean("defaultRelProvider", LinkRelationProvider.class,
					() -> context.getBean(HateoasConfiguration.class).defaultRelProvider());
			context.registerBean("annotationRelProvider", AnnotationLinkRelationProvider.class,
					() -> context.getBean(HateoasConfiguration.class).annotationRelProvider());
			context.registerBean("relProviderPluginRegistry", PluginRegistryFactoryBean.class,
					() -> context.getBean(HateoasConfiguration.class).relProviderPluginRegistry());
			// The supplier resolves "relProviderPluginRegistry" by name, so it receives the
			// registry that the factory bean registered above produces.
			context.registerBean("_relProvider", DelegatingLinkRelationProvider.class,
					() -> context.getBean(HateoasConfiguration.class).
							_relProvider(context.getBean("relProviderPluginRegistry", PluginRegistry.class)),
					definition -> definition.setPrimary(true));
			context.registerBean("linkDiscoverers", LinkDiscoverers.class,
					() -> context.getBean(HateoasConfiguration.class)
							.linkDiscoverers(context.getBean("linkDiscovererRegistry", PluginRegistry.class)));
		}
	}
}
