/*
 * Registers the high-level client configuration and a RestHighLevelClient bean named
 * elasticsearchRestHighLevelClient. This happens only when ConditionService matches the
 * configuration class and no bean of that type is registered yet. The client wraps whatever
 * RestClientBuilder bean the context holds, such as the one the builder initializer adds.
 */
package org.springframework.boot.autoconfigure.elasticsearch;

import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class ElasticsearchRestClientAutoConfiguration_RestHighLevelClientConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditionService = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if(!conditionService.matches(ElasticsearchRestClientAutoConfiguration.RestHighLevelClientConfiguration.class)){
			return;
		}
		// Guards against registering the configuration and client twice.
		if(context.getBeanFactory().getBeanNamesForType(ElasticsearchRestClientAutoConfiguration.RestHighLevelClientConfiguration.class).length == 0){
			context.registerBean(ElasticsearchRestClientAutoConfiguration.RestHighLevelClientConfiguration.class,() -> {
				return new ElasticsearchRestClientAutoConfiguration.RestHighLevelClientConfiguration();
			});
			context.registerBean("elasticsearchRestHighLevelClient",RestHighLevelClient.class,() -> {
				// Resolved only when the client is first requested, so a RestClientBuilder bean
				// must exist by then.
				return context.getBean(ElasticsearchRestClientAutoConfiguration.RestHighLevelClientConfiguration.class).elasticsearchRestHighLevelClient(context.getBean(RestClientBuilder.class));
			});
		}
	}
}
