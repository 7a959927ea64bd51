/*
 * Registers the Hikari pool metadata provider configuration and its DataSourcePoolMetadataProvider
 * bean, named hikariPoolDataSourceMetadataProvider, into a GenericApplicationContext. This happens
 * only when HikariDataSource can be loaded and the ConditionService accepts the configuration
 * class. Both beans are registered as suppliers, so nothing is instantiated here, and the provider
 * looks up the configuration bean only when the provider itself is first created.
 */
package org.springframework.boot.autoconfigure.jdbc.metadata;

import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourcePoolMetadataProvidersConfiguration_HikariPoolDataSourceMetadataProviderConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * The classpath probe runs once per class load; when it fails, initialize does nothing at all.
	 */
	private static final boolean enabled = ClassUtils.isPresent("com.zaxxer.hikari.HikariDataSource", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// Both the condition and the absence of an existing bean of this type are required
			// before registering.
			if (conditions.matches(DataSourcePoolMetadataProvidersConfiguration.HikariPoolDataSourceMetadataProviderConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(
							DataSourcePoolMetadataProvidersConfiguration.HikariPoolDataSourceMetadataProviderConfiguration.class).length == 0) {
				context.registerBean(DataSourcePoolMetadataProvidersConfiguration.HikariPoolDataSourceMetadataProviderConfiguration.class,
						() -> new DataSourcePoolMetadataProvidersConfiguration.HikariPoolDataSourceMetadataProviderConfiguration());
				context.registerBean("hikariPoolDataSourceMetadataProvider", DataSourcePoolMetadataProvider.class,
						() -> context.getBean(DataSourcePoolMetadataProvidersConfiguration.HikariPoolDataSourceMetadataProviderConfiguration.class).hikariPoolDataSourceMetadataProvider());
			}
		}
	}
}
