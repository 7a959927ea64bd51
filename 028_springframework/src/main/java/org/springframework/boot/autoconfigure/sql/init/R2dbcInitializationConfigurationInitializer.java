/*
 * Reactive counterpart of the JDBC script setup: registers R2dbcInitializationConfiguration and
 * its r2dbcScriptDatabaseInitializer bean. This happens only when both the R2DBC SPI and Spring's
 * R2DBC DatabasePopulator are loadable and the ConditionService accepts the configuration.
 */
package org.springframework.boot.autoconfigure.sql.init;

import io.r2dbc.spi.ConnectionFactory;

import org.springframework.boot.r2dbc.init.R2dbcScriptDatabaseInitializer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class R2dbcInitializationConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Both classes must load. The && short-circuits, so the second lookup is skipped when the SPI
	 * is absent. The flag is evaluated once per class load.
	 */
	private static final boolean enabled = ClassUtils.isPresent("io.r2dbc.spi.ConnectionFactory", null)
			&& ClassUtils.isPresent("org.springframework.r2dbc.connection.init.DatabasePopulator", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// An existing bean of the configuration type stops both registrations.
			if (conditions.matches(org.springframework.boot.autoconfigure.sql.init.R2dbcInitializationConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.sql.init.R2dbcInitializationConfiguration.class).length == 0) {
				context.registerBean(org.springframework.boot.autoconfigure.sql.init.R2dbcInitializationConfiguration.class, () -> new org.springframework.boot.autoconfigure.sql.init.R2dbcInitializationConfiguration());
			// ConnectionFactory and SqlInitializationProperties are resolved from the context only
			// when this bean is instantiated.
			context.registerBean("r2dbcScriptDatabaseInitializer", R2dbcScriptDatabaseInitializer.class, () -> context.getBean(org.springframework.boot.autoconfigure.sql.init.R2dbcInitializationConfiguration.class).r2dbcScriptDatabaseInitializer(context.getBean(ConnectionFactory.class), context.getBean(SqlInitializationProperties.class)));
			}
		}
	}

}
