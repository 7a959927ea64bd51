/*
 * Registers the builder configuration object and the two beans it produces in a
 * GenericApplicationContext: a RestClientBuilder named elasticsearchRestClientBuilder and a
 * default RestClientBuilderCustomizer. Both beans are built lazily by suppliers that look up the
 * configuration bean and ElasticsearchRestClientProperties from the context.
 */
package org.springframework.boot.autoconfigure.elasticsearch;

import org.elasticsearch.client.RestClientBuilder;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class ElasticsearchRestClientAutoConfiguration_RestClientBuilderConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(),ConditionService.class);
		// Skips everything when the configuration class's conditions do not match.
		if(!conditionService.matches(ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration.class)){
			return;
		}
		// If a bean of this configuration type already exists, neither it nor its two beans are
		// added.
		if(context.getBeanFactory().getBeanNamesForType(ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration.class).length == 0){
			context.registerBean(ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration.class,() -> {
				return new ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration();
			});
			context.registerBean("elasticsearchRestClientBuilder",RestClientBuilder.class,() -> {
				// Customizers come through a lazy provider, so the default customizer registered
				// below is still found.
				return context.getBean(ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration.class).elasticsearchRestClientBuilder(context.getBean(ElasticsearchRestClientProperties.class),context.getBeanProvider(RestClientBuilderCustomizer.class));
			});

			context.registerBean("defaultRestClientBuilderCustomizer",RestClientBuilderCustomizer.class,() -> {
				return context.getBean(ElasticsearchRestClientAutoConfiguration.RestClientBuilderConfiguration.class).defaultRestClientBuilderCustomizer(context.getBean(ElasticsearchRestClientProperties.class));
			});
		}
	}
}
