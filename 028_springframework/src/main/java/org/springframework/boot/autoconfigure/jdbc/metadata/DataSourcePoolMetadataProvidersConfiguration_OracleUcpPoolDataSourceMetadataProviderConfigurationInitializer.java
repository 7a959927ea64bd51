/*
 * Adds the Oracle UCP pool metadata configuration and its DataSourcePoolMetadataProvider bean to
 * the context. This happens only when both Oracle classes are on the classpath, the
 * ConditionService matches the configuration class, and no bean of that configuration type is
 * registered yet. The provider bean is built by fetching the configuration bean and calling its
 * factory method.
 */
package org.springframework.boot.autoconfigure.jdbc.metadata;

import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourcePoolMetadataProvidersConfiguration_OracleUcpPoolDataSourceMetadataProviderConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Computed once, when the class is initialized; a null class loader makes ClassUtils use its
	 * default loader. Both classes must resolve, so a missing Oracle driver leaves initialize
	 * doing nothing.
	 */
	private static final boolean enabled = ClassUtils.isPresent("oracle.ucp.jdbc.PoolDataSource", null) && 
			ClassUtils.isPresent("oracle.jdbc.OracleConnection", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// Requiring zero existing beans of the configuration type means a second initialize
			// call, or a definition made elsewhere, does not get a duplicate.
			if (conditions.matches(DataSourcePoolMetadataProvidersConfiguration.OracleUcpPoolDataSourceMetadataProviderConfiguration.class) 
					&& context.getBeanFactory().getBeanNamesForType(DataSourcePoolMetadataProvidersConfiguration.OracleUcpPoolDataSourceMetadataProviderConfiguration.class).length == 0) {
				context.registerBean(DataSourcePoolMetadataProvidersConfiguration.OracleUcpPoolDataSourceMetadataProviderConfiguration.class, () -> new DataSourcePoolMetadataProvidersConfiguration.OracleUcpPoolDataSourceMetadataProviderConfiguration());
				// The supplier runs only when the provider bean is first created, so the
				// configuration bean is looked up then rather than during initialize.
				context.registerBean("oracleUcpPoolDataSourceMetadataProvider", DataSourcePoolMetadataProvider.class, () -> context.getBean(DataSourcePoolMetadataProvidersConfiguration.OracleUcpPoolDataSourceMetadataProviderConfiguration.class).oracleUcpPoolDataSourceMetadataProvider());
			}
		}
	}
}
