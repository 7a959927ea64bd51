/*
 * Registers the JDBC script database initialization configuration and its
 * dataSourceScriptDatabaseInitializer bean. This happens only when the JDBC DatabasePopulator
 * class can be loaded and the ConditionService accepts the configuration. The configuration builds
 * the initializer bean from the context's DataSource and SqlInitializationProperties.
 */
package org.springframework.boot.autoconfigure.sql.init;

import javax.sql.DataSource;

import org.springframework.boot.jdbc.init.DataSourceScriptDatabaseInitializer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourceInitializationConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * This is computed once, when the class loads. With a null class loader, ClassUtils falls back
	 * to its default loader, so the result is fixed for the life of the class.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.jdbc.datasource.init.DatabasePopulator", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// No registration happens if a bean of this configuration type is already present.
			if (conditions.matches(org.springframework.boot.autoconfigure.sql.init.DataSourceInitializationConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.sql.init.DataSourceInitializationConfiguration.class).length == 0) {
				context.registerBean(org.springframework.boot.autoconfigure.sql.init.DataSourceInitializationConfiguration.class, () -> new org.springframework.boot.autoconfigure.sql.init.DataSourceInitializationConfiguration());
			// The supplier runs when the bean is created, so a missing DataSource or
			// SqlInitializationProperties bean fails there through getBean, not during this
			// registration.
			context.registerBean("dataSourceScriptDatabaseInitializer", DataSourceScriptDatabaseInitializer.class, () -> context.getBean(org.springframework.boot.autoconfigure.sql.init.DataSourceInitializationConfiguration.class).dataSourceScriptDatabaseInitializer(context.getBean(DataSource.class), context.getBean(SqlInitializationProperties.class)));
			}
		}
	}

}
