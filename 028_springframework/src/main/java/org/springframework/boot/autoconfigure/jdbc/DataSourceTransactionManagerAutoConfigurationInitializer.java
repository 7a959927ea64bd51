/*
 * Registers DataSourceTransactionManagerAutoConfiguration when the JdbcTemplate and
 * PlatformTransactionManager classes are both present, the ConditionService matches it, and no
 * such bean exists. Inside that branch it runs the nested transaction-manager initializer and
 * registers the configuration-properties binding post-processor. It also adds a
 * DataSourceProperties bean unless one is already defined.
 */
package org.springframework.boot.autoconfigure.jdbc;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourceTransactionManagerAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.jdbc.core.JdbcTemplate", null)
			&& ClassUtils.isPresent("org.springframework.transaction.PlatformTransactionManager", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(),
					ConditionService.class);
			if (conditions.matches(DataSourceTransactionManagerAutoConfiguration.class) && context
					.getBeanFactory().getBeanNamesForType(DataSourceTransactionManagerAutoConfiguration.class).length == 0) {
				context.registerBean(DataSourceTransactionManagerAutoConfiguration.class, () -> {
					return new DataSourceTransactionManagerAutoConfiguration();
				});
				// The nested initializer runs only inside this branch, so a rejected outer
				// configuration also suppresses the transactionManager bean.
				new DataSourceTransactionManagerAutoConfiguration_DataSourceTransactionManagerConfigurationInitializer().initialize(context);
				ConfigurationPropertiesBindingPostProcessor.register(context);
				// Avoids a duplicate registration when another initializer, such as the XA data
				// source one, has already added DataSourceProperties.
				if (context.getBeanFactory().getBeanNamesForType(DataSourceProperties.class).length == 0) {
					context.registerBean(DataSourceProperties.class, () -> {
						return new DataSourceProperties();
					});
				}
			}
		}
	}
}
