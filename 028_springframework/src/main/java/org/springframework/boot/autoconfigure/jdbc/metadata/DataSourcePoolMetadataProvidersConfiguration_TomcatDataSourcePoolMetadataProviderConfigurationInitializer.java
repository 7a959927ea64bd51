/*
 * Registers the Tomcat JDBC pool metadata provider configuration and its
 * DataSourcePoolMetadataProvider bean, named tomcatPoolDataSourceMetadataProvider. This happens
 * only when the Tomcat pool DataSource class is loadable and the ConditionService accepts the
 * configuration class. Registration is lazy through suppliers: the provider is obtained by calling
 * the configuration bean's factory method, and that bean is fetched from the context at creation
 * time.
 */
package org.springframework.boot.autoconfigure.jdbc.metadata;

import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class DataSourcePoolMetadataProvidersConfiguration_TomcatDataSourcePoolMetadataProviderConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * Fixed at class initialization, so classpath changes after that point are not seen.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.apache.tomcat.jdbc.pool.DataSource", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// The existing-bean check keeps repeated initialization from registering this
			// configuration twice.
			if (conditions.matches(DataSourcePoolMetadataProvidersConfiguration.TomcatDataSourcePoolMetadataProviderConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(
							DataSourcePoolMetadataProvidersConfiguration.TomcatDataSourcePoolMetadataProviderConfiguration.class).length == 0) {
				context.registerBean(DataSourcePoolMetadataProvidersConfiguration.TomcatDataSourcePoolMetadataProviderConfiguration.class,
						() -> new DataSourcePoolMetadataProvidersConfiguration.TomcatDataSourcePoolMetadataProviderConfiguration());
				context.registerBean("tomcatPoolDataSourceMetadataProvider", DataSourcePoolMetadataProvider.class,
						() -> context.getBean(DataSourcePoolMetadataProvidersConfiguration.TomcatDataSourcePoolMetadataProviderConfiguration.class).tomcatPoolDataSourceMetadataProvider());
			}
		}
	}
}
