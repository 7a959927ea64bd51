/*
 * Registers the Tomcat pool JMX configuration and its "dataSourceMBean" bean without reflection.
 * It does so only when the Tomcat pool class is on the classpath, the ConditionService accepts the
 * configuration, and no bean of that configuration type is already present. Both bean suppliers
 * run lazily, so the configuration instance and the DataSource are fetched only when the context
 * creates the beans.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourceJmxConfiguration_TomcatDataSourceJmxConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * Checked once when the class loads. A null class loader makes ClassUtils use its default
	 * loader.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.apache.tomcat.jdbc.pool.DataSourceProxy", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(),
					ConditionService.class);
			// The bean-name check stops a second registration when the initializer is applied
			// twice or the configuration is already defined.
			if (conditions.matches(DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration.class).length == 0) {
				context.registerBean(DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration.class,
						() -> new DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration());
				// A second check, against the Object return type, decides whether the MBean bean
				// is registered, separately from its configuration.
				if (conditions.matches(DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration.class, Object.class)) {
					// The supplier asks for a single DataSource, so creating the bean requires
					// exactly one DataSource bean to be resolvable when it is created.
					context.registerBean("dataSourceMBean", Object.class,
							() -> context.getBean(DataSourceJmxConfiguration.TomcatDataSourceJmxConfiguration.class)
									.dataSourceMBean(context.getBean(DataSource.class)));
				}
			}
		}
	}
}
