/*
 * Registers DataSourceJmxConfiguration in a GenericApplicationContext when the ConditionService
 * matches it and no bean of that type exists yet. It then runs the Tomcat and Hikari nested
 * initializers, so their beans are considered only after the outer configuration has been
 * registered.
 */
package org.springframework.boot.autoconfigure.jdbc;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class DataSourceJmxConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(DataSourceJmxConfiguration.class) && context.getBeanFactory()
				.getBeanNamesForType(DataSourceJmxConfiguration.class).length == 0) {
			context.registerBean(DataSourceJmxConfiguration.class, () -> {
				return new DataSourceJmxConfiguration();
			});
			// The nested initializers run only inside this branch, so their beans never appear
			// without the enclosing configuration.
			new DataSourceJmxConfiguration_TomcatDataSourceJmxConfigurationInitializer().initialize(context);
			new DataSourceJmxConfiguration_HikariInitializer().initialize(context);
		}
	}
}
