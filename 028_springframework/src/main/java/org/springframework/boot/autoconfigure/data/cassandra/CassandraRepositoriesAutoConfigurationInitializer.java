/*
 * Registers the blocking Cassandra repositories configuration bean. It then hands the
 * configuration class's annotation metadata to a CassandraRepositoriesRegistrar, which adds
 * repository bean definitions to the context. It requires CqlSession and the CassandraRepository
 * type on the classpath. It registers nothing when a bean of the configuration type already
 * exists.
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

public class CassandraRepositoriesAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("com.datastax.oss.driver.api.core.CqlSession", null)
			&& ClassUtils.isPresent("org.springframework.data.cassandra.repository.CassandraRepository", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(CassandraRepositoriesAutoConfiguration.class)) {
				if (context.getBeanFactory().getBeanNamesForType(CassandraRepositoriesAutoConfiguration.class).length == 0) {
					context.registerBean(CassandraRepositoriesAutoConfiguration.class,
							() -> new CassandraRepositoriesAutoConfiguration());
					try {
						// The registrar receives the environment and the context through its aware
						// methods before it is asked to register anything.
						CassandraRepositoriesRegistrar registrar = InfrastructureUtils.invokeAwareMethods(new CassandraRepositoriesRegistrar(), context.getEnvironment(), context, context);
						// Annotation metadata comes from the class resource located by name rather
						// than from a loaded class; generated names come from the shared
						// BeanNameGenerator bean.
						registrar.registerBeanDefinitions(InfrastructureUtils.getBean(context.getBeanFactory(), MetadataReaderFactory.class).getMetadataReader("org.springframework.boot.autoconfigure.data.cassandra.CassandraRepositoriesAutoConfiguration").getAnnotationMetadata(), context, InfrastructureUtils.getBean(context.getBeanFactory(), BeanNameGenerator.class));
					}
					catch (IOException e) {
						// An unreadable class resource surfaces as an IllegalStateException
						// wrapping the IOException.
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

}
