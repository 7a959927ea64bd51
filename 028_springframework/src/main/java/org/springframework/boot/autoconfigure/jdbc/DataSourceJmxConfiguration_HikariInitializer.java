/*
 * Adds the Hikari JMX configuration bean only when three things hold: Hikari is on the classpath,
 * the ConditionService matches DataSourceJmxConfiguration.Hikari, and no bean of that type is
 * registered yet. The bean is built lazily from the context's DataSource and an MBeanExporter
 * provider.
 */
package org.springframework.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.util.ClassUtils;

public class DataSourceJmxConfiguration_HikariInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * Computed once when the class loads; passing null lets ClassUtils use its default class
	 * loader, so the classpath check is not repeated for each context.
	 */
	private static final boolean enabled = ClassUtils.isPresent("com.zaxxer.hikari.HikariDataSource", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(),
					ConditionService.class);
			if (conditions.matches(DataSourceJmxConfiguration.Hikari.class)
					&& context.getBeanFactory().getBeanNamesForType(DataSourceJmxConfiguration.Hikari.class).length == 0) {
				context.registerBean(DataSourceJmxConfiguration.Hikari.class,
						() -> new DataSourceJmxConfiguration.Hikari(context.getBean(DataSource.class),
								context.getBeanProvider(MBeanExporter.class)));
			}
		}
	}
}
