/*
 * Entry point for SQL initialization setup. When the ConditionService accepts
 * SqlInitializationAutoConfiguration and none is registered yet, it registers that configuration,
 * properties binding and a SqlInitializationProperties bean. It then applies the
 * DatabaseInitializationDependencyConfigurer registrar and runs the R2DBC and JDBC initializers,
 * in that order. Both nested initializers read SqlInitializationProperties from the context, which
 * this method makes sure exists.
 */
package org.springframework.boot.autoconfigure.sql.init;

import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class SqlInitializationAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration.class).length == 0) {
			context.registerBean(org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration.class, () -> new org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration());
		// Makes sure the configuration-properties binding post-processor is present, so properties
		// beans such as the one registered below can be bound.
		ConfigurationPropertiesBindingPostProcessor.register(context);
		// A missing bean of that type is filled in, and a properties bean registered elsewhere is
		// left in place.
		if (context.getBeanFactory().getBeanNamesForType(org.springframework.boot.autoconfigure.sql.init.SqlInitializationProperties.class).length == 0) {
			context.registerBean(org.springframework.boot.autoconfigure.sql.init.SqlInitializationProperties.class, () -> new org.springframework.boot.autoconfigure.sql.init.SqlInitializationProperties());
		}
			// The registrar is looked up or created by class name and receives the annotation
			// metadata read from SqlInitializationAutoConfiguration's class file, as an importing
			// class would supply. An IOException while reading that metadata is rethrown
			// unchecked.
			try {
				((ImportBeanDefinitionRegistrar) InfrastructureUtils.getOrCreate(context, "org.springframework.boot.sql.init.dependency.DatabaseInitializationDependencyConfigurer")).registerBeanDefinitions(InfrastructureUtils.getBean(context.getBeanFactory(), MetadataReaderFactory.class).getMetadataReader("org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration").getAnnotationMetadata(), context, InfrastructureUtils.getBean(context.getBeanFactory(), BeanNameGenerator.class));
			}
			catch (java.io.IOException e) {
				throw new java.lang.IllegalStateException(e);
			}
		// Each nested initializer checks its own classpath flag and conditions, so on a classpath
		// with no R2DBC SPI this call registers nothing.
		new R2dbcInitializationConfigurationInitializer().initialize(context);
		new DataSourceInitializationConfigurationInitializer().initialize(context);
		}
	}

}
