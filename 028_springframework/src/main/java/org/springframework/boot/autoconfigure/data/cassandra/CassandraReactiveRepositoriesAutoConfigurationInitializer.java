/*
 * Registers the reactive Cassandra repositories configuration bean and then runs a
 * CassandraReactiveRepositoriesRegistrar, which registers repository bean definitions directly
 * into the context. The registrar is first given the environment and context. It then receives the
 * annotation metadata of the configuration class, read from class metadata by name.
 */
package org.springframework.boot.autoconfigure.data.cassandra;

import java.io.IOException;

import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CassandraReactiveRepositoriesAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("org.springframework.data.cassandra.ReactiveSession", null)
			&& ClassUtils.isPresent("org.springframework.data.cassandra.repository.ReactiveCassandraRepository", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(CassandraReactiveRepositoriesAutoConfiguration.class)) {
				if (context.getBeanFactory().getBeanNamesForType(CassandraReactiveRepositoriesAutoConfiguration.class).length == 0) {
					context.registerBean(CassandraReactiveRepositoriesAutoConfiguration.class,
							() -> new CassandraReactiveRepositoriesAutoConfiguration());
					try {
						// The aware callbacks must run before registerBeanDefinitions so the
						// registrar holds the environment and context when it registers.
						CassandraReactiveRepositoriesRegistrar registrar = InfrastructureUtils.invokeAwareMethods(new CassandraReactiveRepositoriesRegistrar(), context.getEnvironment(), context, context);
						// Metadata is read by class name through the context's
						// MetadataReaderFactory, and new definitions are named by the context's
						// BeanNameGenerator.
						registrar.registerBeanDefinitions(InfrastructureUtils.getBean(context.getBeanFactory(), MetadataReaderFactory.class).getMetadataReader("org.springframework.boot.autoconfigure.data.cassandra.CassandraReactiveRepositoriesAutoConfiguration").getAnnotationMetadata(), context, InfrastructureUtils.getBean(context.getBeanFactory(), BeanNameGenerator.class));
					}
					catch (IOException e) {
						// Reading class metadata can fail with IOException; it is rethrown
						// unchecked and propagates out of initialize.
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

}
