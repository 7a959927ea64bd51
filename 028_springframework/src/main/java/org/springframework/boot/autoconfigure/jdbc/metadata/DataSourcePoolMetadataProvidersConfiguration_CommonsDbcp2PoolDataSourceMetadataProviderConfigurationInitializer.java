/*
 * Registers the Commons DBCP2 pool metadata provider configuration and the
 * DataSourcePoolMetadataProvider bean it produces into a GenericApplicationContext. This happens
 * only when the DBCP2 BasicDataSource class is on the classpath and the ConditionService accepts
 * the configuration class. The configuration bean goes in first, and the provider's supplier
 * fetches it from the context when the provider is created, so the two registrations belong
 * together.
 */
package org.springframework.boot.autoconfigure.jdbc.metadata;

import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourcePoolMetadataProvidersConfiguration_CommonsDbcp2PoolDataSourceMetadataProviderConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * Computed once, when the class is initialized. Passing a null class loader makes ClassUtils
	 * fall back to its default loader.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.apache.commons.dbcp2.BasicDataSource", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// If a bean of this configuration type already exists, nothing is registered, so a
			// second call to initialize adds no duplicate beans.
			if (conditions.matches(DataSourcePoolMetadataProvidersConfiguration.CommonsDbcp2PoolDataSourceMetadataProviderConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(
							DataSourcePoolMetadataProvidersConfiguration.CommonsDbcp2PoolDataSourceMetadataProviderConfiguration.class).length == 0) {
				context.registerBean(DataSourcePoolMetadataProvidersConfiguration.CommonsDbcp2PoolDataSourceMetadataProviderConfiguration.class,
						() -> new DataSourcePoolMetadataProvidersConfiguration.CommonsDbcp2PoolDataSourceMetadataProviderConfiguration());
				context.registerBean("commonsDbcp2PoolDataSourceMetadataProvider", DataSourcePoolMetadataProvider.class,
						() -> context.getBean(DataSourcePoolMetadataProvidersConfiguration.CommonsDbcp2PoolDataSourceMetadataProviderConfiguration.class).commonsDbcp2PoolDataSourceMetadataProvider());
			}
		}
	}
}
