/*
 * Adds the Spring Data REST web MVC infrastructure to a `GenericApplicationContext` in functional
 * style, with no annotation scanning of the configuration class. A single
 * `RepositoryRestMvcConfiguration` bean is registered first. Each further bean is a named supplier
 * that fetches that configuration bean from the context and calls the matching factory method, so
 * one configuration instance backs every bean and sets up the links between them. After the beans,
 * the initializer may load XML bean definitions and records the import selectors tied to the
 * configuration class. It also runs the HATEOAS initializer, adds the Jackson configuration bean,
 * and records the Querydsl activator.
 */
package org.springframework.data.rest.webmvc.config;

import java.util.List;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.auditing.AuditableBeanWrapperFactory;
import org.springframework.data.mapping.context.PersistentEntities;
import org.springframework.data.repository.support.Repositories;
import org.springframework.data.repository.support.RepositoryInvokerFactory;
import org.springframework.data.rest.core.config.MetadataConfiguration;
import org.springframework.data.rest.core.config.RepositoryRestConfiguration;
import org.springframework.data.rest.core.event.AnnotatedEventHandlerInvoker;
import org.springframework.data.rest.core.event.ValidatingRepositoryEventListener;
import org.springframework.data.rest.core.mapping.RepositoryResourceMappings;
import org.springframework.data.rest.core.support.RepositoryRelProvider;
import org.springframework.data.rest.core.support.SelfLinkProvider;
import org.springframework.data.rest.webmvc.BaseUri;
import org.springframework.data.rest.webmvc.HttpHeadersPreparer;
import org.springframework.data.rest.webmvc.ProfileResourceProcessor;
import org.springframework.data.rest.webmvc.RepositoryRestExceptionHandler;
import org.springframework.data.rest.webmvc.ServerHttpRequestMethodArgumentResolver;
import org.springframework.data.rest.webmvc.alps.AlpsJsonHttpMessageConverter;
import org.springframework.data.rest.webmvc.alps.RootResourceInformationToAlpsDescriptorConverter;
import org.springframework.data.rest.webmvc.convert.UriListHttpMessageConverter;
import org.springframework.data.rest.webmvc.json.EnumTranslator;
import org.springframework.data.rest.webmvc.json.PersistentEntityToJsonSchemaConverter;
import org.springframework.data.rest.webmvc.mapping.Associations;
import org.springframework.data.rest.webmvc.mapping.LinkCollector;
import org.springframework.data.rest.webmvc.support.BackendIdHandlerMethodArgumentResolver;
import org.springframework.data.rest.webmvc.support.ETagArgumentResolver;
import org.springframework.data.rest.webmvc.support.ExcerptProjector;
import org.springframework.data.rest.webmvc.support.JpaHelper;
import org.springframework.data.rest.webmvc.support.RepositoryEntityLinks;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.data.web.PagedResourcesAssemblerArgumentResolver;
import org.springframework.data.web.SortHandlerMethodArgumentResolver;
import org.springframework.data.web.config.EnableSpringDataWebSupport;
import org.springframework.data.web.config.SpringDataJacksonConfiguration;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.hateoas.config.HateoasConfigurationInitializer;
import org.springframework.hateoas.server.mvc.TypeConstrainedMappingJackson2HttpMessageConverter;
import org.springframework.init.func.ImportRegistrars;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.init.func.TypeService;
import org.springframework.init.func.XmlInitializer;
import org.springframework.plugin.core.PluginRegistry;
import org.springframework.data.rest.webmvc.support.DelegatingHandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Used as an `ApplicationContextInitializer`, so it must run before the context is refreshed,
 * while bean definitions can still be registered.
 */
public class RepositoryRestMvcConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Nothing in this method creates a bean. Each `registerBean` call stores only a supplier,
	 * which the context calls when the bean is first needed. So the order of the calls below does
	 * not fix the order of creation, and a lookup inside a supplier is resolved at creation time
	 * rather than here.
	 */
	@Override
	public void initialize(GenericApplicationContext context) {
		// All registration depends on this guard. If any bean of the configuration type is already
		// defined, whether from an earlier run or declared elsewhere, the method adds nothing, so
		// running it twice does not create duplicate definitions.
		if (context.getBeanFactory().getBeanNamesForType(RepositoryRestMvcConfiguration.class).length == 0) {
			// Fetched once up front because it is needed only at the end, to resolve import
			// selector classes from their fully qualified names.
			TypeService types = InfrastructureUtils.getBean(context.getBeanFactory(), TypeService.class);
			// This is the shared configuration bean that nearly every supplier below fetches by
			// type. Those lookups work only while exactly one bean of this type exists.
			context.registerBean(RepositoryRestMvcConfiguration.class, () -> {
				// The `ObjectFactory` is chosen by the "mvcConversionService" qualifier when the
				// configuration is built. If no bean matches, the lookup fails and so does the
				// configuration bean.
				return new RepositoryRestMvcConfiguration(context, BeanFactoryAnnotationUtils.qualifiedBeanOfType(context, ObjectFactory.class, "mvcConversionService"));
			});
			// The static factory is used here, so this bean does not need the configuration
			// instance. Its `ObjectFactory` argument is looked up by type alone, which succeeds
			// only if the context holds one bean of that type or marks one as primary.
			context.registerBean("projectionDefinitionRegistrar", ProjectionDefinitionRegistar.class, () -> {
				return RepositoryRestMvcConfiguration.projectionDefinitionRegistrar(context.getBean(ObjectFactory.class));
			});
			context.registerBean("metadataConfiguration", MetadataConfiguration.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).metadataConfiguration();
			});
			context.registerBean("annotatedEventHandlerInvoker", AnnotatedEventHandlerInvoker.class, () -> {
				// A static factory method, so creating this bean does not build the configuration
				// bean first.
				return RepositoryRestMvcConfiguration.annotatedEventHandlerInvoker();
			});
			context.registerBean("serverHttpRequestMethodArgumentResolver", ServerHttpRequestMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).serverHttpRequestMethodArgumentResolver();
			});
			context.registerBean("repoRequestArgumentResolver", RootResourceInformationHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).repoRequestArgumentResolver();
			});
			context.registerBean("resourceMetadataHandlerMethodArgumentResolver", ResourceMetadataHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).resourceMetadataHandlerMethodArgumentResolver();
			});
			context.registerBean("backendIdHandlerMethodArgumentResolver", BackendIdHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).backendIdHandlerMethodArgumentResolver();
			});
			context.registerBean("eTagArgumentResolver", ETagArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).eTagArgumentResolver();
			});
			context.registerBean("entityLinks", RepositoryEntityLinks.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).entityLinks();
			});
			context.registerBean("persistentEntityArgumentResolver", PersistentEntityResourceHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).persistentEntityArgumentResolver();
			});
			context.registerBean("jsonSchemaConverter", PersistentEntityToJsonSchemaConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).jsonSchemaConverter();
			});
			// This bean and the next share the type
			// `TypeConstrainedMappingJackson2HttpMessageConverter` under different names. Code
			// that needs one of them must ask for it by name, because a lookup by that type alone
			// finds two candidates.
			context.registerBean("jacksonHttpMessageConverter", TypeConstrainedMappingJackson2HttpMessageConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).jacksonHttpMessageConverter();
			});
			context.registerBean("halJacksonHttpMessageConverter", TypeConstrainedMappingJackson2HttpMessageConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).halJacksonHttpMessageConverter();
			});
			context.registerBean("uriListHttpMessageConverter", UriListHttpMessageConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).uriListHttpMessageConverter();
			});
			// The adapter and the handler mapping below are registered under their own names, so
			// they sit alongside any MVC adapter or mapping already in the context rather than
			// replacing it.
			context.registerBean("repositoryExporterHandlerAdapter", RequestMappingHandlerAdapter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).repositoryExporterHandlerAdapter();
			});
			context.registerBean("restHandlerMapping", DelegatingHandlerMapping.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).restHandlerMapping();
			});
			context.registerBean("repositoryInvokerFactory", RepositoryInvokerFactory.class, () -> {
				// The conversion service is resolved from the context by the "defaultConversionService"
				// qualifier when the invoker factory is first created.
				return context.getBean(RepositoryRestMvcConfiguration.class).repositoryInvokerFactory(BeanFactoryAnnotationUtils.qualifiedBeanOfType(context, ConversionService.class, "defaultConversionService"));
			});
			context.registerBean("linkCollector", LinkCollector.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).linkCollector();
			});
			context.registerBean("excerptProjector", ExcerptProjector.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).excerptProjector();
			});
			context.registerBean("repositoryRestExceptionHandler", RepositoryRestExceptionHandler.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).repositoryRestExceptionHandler();
			});
			// Registered with the raw `List` type, so only a lookup by the name
			// "defaultMessageConverters" reliably reaches it.
			context.registerBean("defaultMessageConverters", List.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).defaultMessageConverters();
			});
			context.registerBean("alpsJsonHttpMessageConverter", AlpsJsonHttpMessageConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).alpsJsonHttpMessageConverter();
			});
			context.registerBean("pageableResolver", PageableHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).pageableResolver();
			});
			context.registerBean("repositoryRelProvider", RepositoryRelProvider.class, () -> {
				// This is the same unqualified lookup by type for `ObjectFactory` used for the
				// projection registrar above, with the same rule about needing a single match.
				return context.getBean(RepositoryRestMvcConfiguration.class).repositoryRelProvider(context.getBean(ObjectFactory.class));
			});
			context.registerBean("resourceMappings", RepositoryResourceMappings.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).resourceMappings();
			});
			context.registerBean("persistentEntities", PersistentEntities.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).persistentEntities();
			});
			// This name is what the qualified lookup in the `repositoryInvokerFactory` supplier
			// finds, because a qualifier value also matches a bean whose name is the same.
			context.registerBean("defaultConversionService", DefaultFormattingConversionService.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).defaultConversionService();
			});
			context.registerBean("validatingRepositoryEventListener", ValidatingRepositoryEventListener.class, () -> {
				// This supplier also takes an `ObjectFactory` found by type alone, like the
				// relation provider above.
				return context.getBean(RepositoryRestMvcConfiguration.class).validatingRepositoryEventListener(context.getBean(ObjectFactory.class));
			});
			context.registerBean("jpaHelper", JpaHelper.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).jpaHelper();
			});
			// Besides being exposed to the context, this bean is what the
			// `profileResourceProcessor` supplier receives when it looks up
			// `RepositoryRestConfiguration` by type, as long as no other bean of that type exists.
			context.registerBean("repositoryRestConfiguration", RepositoryRestConfiguration.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).repositoryRestConfiguration();
			});
			context.registerBean("sortResolver", SortHandlerMethodArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).sortResolver();
			});
			// Registered with the raw `PluginRegistry` type, so a lookup by type cannot tell it
			// apart from other plugin registries, and it is found reliably only by its name.
			context.registerBean("backendIdConverterRegistry", PluginRegistry.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).backendIdConverterRegistry();
			});
			context.registerBean("auditableBeanWrapperFactory", AuditableBeanWrapperFactory.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).auditableBeanWrapperFactory();
			});
			context.registerBean("httpHeadersPreparer", HttpHeadersPreparer.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).httpHeadersPreparer();
			});
			context.registerBean("selfLinkProvider", SelfLinkProvider.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).selfLinkProvider();
			});
			context.registerBean("associationLinks", Associations.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).associationLinks();
			});
			context.registerBean("enumTranslator", EnumTranslator.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).enumTranslator();
			});
			context.registerBean("alpsConverter", RootResourceInformationToAlpsDescriptorConverter.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).alpsConverter();
			});
			context.registerBean("profileResourceProcessor", ProfileResourceProcessor.class, () -> {
				// Unlike the other suppliers, this one passes in a bean it got from the context.
				// So creating it forces the REST configuration bean to exist first.
				return context.getBean(RepositoryRestMvcConfiguration.class).profileResourceProcessor(context.getBean(RepositoryRestConfiguration.class));
			});
			context.registerBean("baseUri", BaseUri.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).baseUri();
			});
			context.registerBean("repositories", Repositories.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).repositories();
			});
			context.registerBean("pagedResourcesAssembler", PagedResourcesAssembler.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).pagedResourcesAssembler();
			});
			context.registerBean("pagedResourcesAssemblerArgumentResolver", PagedResourcesAssemblerArgumentResolver.class, () -> {
				return context.getBean(RepositoryRestMvcConfiguration.class).pagedResourcesAssemblerArgumentResolver();
			});
			// The property defaults to false when it is unset. XML loading is skipped only when
			// "spring.xml.ignore" resolves to true. A value that cannot be converted to a Boolean
			// makes the lookup fail.
			if (!context.getEnvironment().getProperty("spring.xml.ignore", Boolean.class, false)) {
				// Reads every XML file matching this pattern on every classpath root, because of
				// `classpath*`, and includes files in nested directories, because of `**`. An
				// empty match adds nothing.
				new XmlInitializer("classpath*:META-INF/spring-data-rest/**/*.xml").initialize(context);
			}
			// Records the hypermedia import selector as imported by the configuration class. The
			// class is resolved by name through the type service rather than referenced directly,
			// so a name that does not resolve affects only this step.
			InfrastructureUtils.getBean(context.getBeanFactory(), ImportRegistrars.class).add(RepositoryRestMvcConfiguration.class, types.getType("org.springframework.hateoas.config.HypermediaConfigurationImportSelector"));
			// Runs straight after the hypermedia selector is recorded. It adds the HATEOAS beans
			// within this same guarded pass, so they are absent whenever the guard skips
			// registration.
			new HateoasConfigurationInitializer().initialize(context);
			// Looks up the same `ImportRegistrars` again and records the web stack selector under
			// the same importing class. Each `add` is a separate entry tied to
			// `RepositoryRestMvcConfiguration`.
			InfrastructureUtils.getBean(context.getBeanFactory(), ImportRegistrars.class).add(
					RepositoryRestMvcConfiguration.class,
					types.getType("org.springframework.hateoas.config.WebStackImportSelector"));
			// Registered by class with no explicit name, and built with its no-argument
			// constructor. No other bean here refers to it directly.
			context.registerBean(SpringDataJacksonConfiguration.class, () -> new SpringDataJacksonConfiguration());
			// The last import entry for the configuration class. It uses the activator's class
			// literal directly instead of resolving a name through the type service.
			InfrastructureUtils.getBean(context.getBeanFactory(), ImportRegistrars.class).add(RepositoryRestMvcConfiguration.class, EnableSpringDataWebSupport.QuerydslActivator.class);
		}
	}
}
