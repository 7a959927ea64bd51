/*
 * Sets up a DataSource bean named dataSource when the DataSource, JTA TransactionManager and
 * EmbeddedDatabaseType classes are on the classpath, the ConditionService matches
 * XADataSourceAutoConfiguration, and no such configuration bean exists. The configuration supplies
 * the data source lazily from an XADataSourceWrapper, DataSourceProperties and an XADataSource
 * provider. It then registers the properties binding post-processor, plus a DataSourceProperties
 * bean if none exists.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.boot.jdbc.XADataSourceWrapper;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * Initializer for {@link org.springframework.boot.autoconfigure.jdbc.XADataSourceAutoConfiguration}.
 */
public class XADataSourceAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	private static final boolean enabled = ClassUtils.isPresent("javax.sql.DataSource", null) && ClassUtils.isPresent("javax.transaction.TransactionManager", null) && ClassUtils.isPresent("org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// The early return stands in for nesting: a failed condition or an existing
			// configuration bean leaves the context untouched.
			if (!conditions.matches((Class<?>) XADataSourceAutoConfiguration.class) || context.getBeanFactory().getBeanNamesForType(XADataSourceAutoConfiguration.class).length != 0) {
				return;
			}
			context.registerBean(XADataSourceAutoConfiguration.class, () -> {
				return new XADataSourceAutoConfiguration();
			});
			context.registerBean("dataSource", DataSource.class, () -> {
				// Any exception from the factory method is wrapped in IllegalStateException,
				// because a Supplier lambda cannot throw checked exceptions.
				try {
					return context.getBean(XADataSourceAutoConfiguration.class).dataSource(context.getBean(XADataSourceWrapper.class), context.getBean(DataSourceProperties.class), context.getBeanProvider(XADataSource.class));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			ConfigurationPropertiesBindingPostProcessor.register(context);
			// Returning here keeps an existing DataSourceProperties bean, for example one added by
			// the transaction-manager initializer, from being registered twice.
			if (context.getBeanFactory().getBeanNamesForType(DataSourceProperties.class).length != 0) {
				return;
			}
			context.registerBean(DataSourceProperties.class, () -> {
				return new DataSourceProperties();
			});
		}
	}
}
