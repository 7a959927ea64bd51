/*
 * Adds the reactive Mongo client settings configuration, with its mongoClientSettings and
 * mongoPropertiesCustomizer beans. This happens when the ConditionService matches the
 * configuration and no bean of its type is registered yet. Each bean supplier fetches the
 * configuration bean at creation time and delegates to its factory method, so nothing is built
 * during initialize itself.
 */
package org.springframework.boot.autoconfigure.mongo;

import com.mongodb.MongoClientSettings;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class MongoReactiveAutoConfiguration_MongoClientSettingsConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// The zero-count check makes a repeated initialize call, or a configuration defined
		// elsewhere, leave the context unchanged.
		if (conditions.matches(MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration.class) 
				&& context.getBeanFactory().getBeanNamesForType(MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration.class).length == 0) {
			context.registerBean(MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration.class, () -> new MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration());
			context.registerBean("mongoClientSettings", MongoClientSettings.class, () -> context.getBean(MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration.class).mongoClientSettings());
			// Dependencies are resolved lazily, so getBean throws at creation time if no
			// MongoProperties bean is registered by then.
			context.registerBean("mongoPropertiesCustomizer", MongoPropertiesClientSettingsBuilderCustomizer.class, () -> context.getBean(MongoReactiveAutoConfiguration.MongoClientSettingsConfiguration.class).mongoPropertiesCustomizer(context.getBean(MongoProperties.class), context.getBean(Environment.class)));
		}
	}
}
