/*
 * Adds the Mongo client settings configuration, with its mongoClientSettings and
 * mongoPropertiesCustomizer beans, when the ConditionService matches that configuration and no
 * bean of its type exists. No classpath check guards this step. Both beans come from suppliers
 * that fetch the configuration bean when they are created and call its factory methods.
 */
package org.springframework.boot.autoconfigure.mongo;

import com.mongodb.MongoClientSettings;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class MongoAutoConfiguration_MongoClientSettingsConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// Skipping when a bean of the configuration type already exists stops a repeated call from
		// adding duplicate definitions.
		if (conditions.matches(MongoAutoConfiguration.MongoClientSettingsConfiguration.class) 
				&& context.getBeanFactory().getBeanNamesForType(MongoAutoConfiguration.MongoClientSettingsConfiguration.class).length == 0) {
			context.registerBean(MongoAutoConfiguration.MongoClientSettingsConfiguration.class, () -> new MongoAutoConfiguration.MongoClientSettingsConfiguration());
			context.registerBean("mongoClientSettings", MongoClientSettings.class, () -> context.getBean(MongoAutoConfiguration.MongoClientSettingsConfiguration.class).mongoClientSettings());
			// MongoProperties and Environment are looked up only when the customizer is created,
			// and getBean throws at that point if no MongoProperties bean is registered by then.
			context.registerBean("mongoPropertiesCustomizer", MongoPropertiesClientSettingsBuilderCustomizer.class, () -> context.getBean(MongoAutoConfiguration.MongoClientSettingsConfiguration.class).mongoPropertiesCustomizer(context.getBean(MongoProperties.class), context.getBean(Environment.class)));
		}
	}
}
