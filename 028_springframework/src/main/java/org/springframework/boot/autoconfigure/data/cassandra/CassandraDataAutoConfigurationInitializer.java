/*
 * Registers the Cassandra data configuration bean and, each behind its own condition check, beans
 * for custom conversions, the mapping context, the session factory, the converter and the
 * template. The configuration bean takes the context's CqlSession. Each other bean is produced by
 * calling a method on that configuration bean with beans looked up from the context. The suppliers
 * are lazy, so those lookups happen when a bean is created, not at registration.
 */
package org.springframework.boot.autoconfigure.data.cassandra;

import com.datastax.oss.driver.api.core.CqlSession;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.data.cassandra.SessionFactory;
import org.springframework.data.cassandra.config.SessionFactoryFactoryBean;
import org.springframework.data.cassandra.core.CassandraTemplate;
import org.springframework.data.cassandra.core.convert.CassandraConverter;
import org.springframework.data.cassandra.core.convert.CassandraCustomConversions;
import org.springframework.data.cassandra.core.mapping.CassandraMappingContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CassandraDataAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Both the driver's CqlSession and a Spring Data Cassandra type must be loadable; the result
	 * is fixed at class initialization.
	 */
	private static final boolean enabled = ClassUtils.isPresent("com.datastax.oss.driver.api.core.CqlSession", null)
			&& ClassUtils.isPresent("org.springframework.data.cassandra.core.CassandraAdminOperations", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(CassandraDataAutoConfiguration.class)) {
				// If a definition of the configuration type already exists, nothing in this block
				// is added again.
				if (context.getBeanFactory().getBeanNamesForType(CassandraDataAutoConfiguration.class).length == 0) {
					context.registerBean(CassandraDataAutoConfiguration.class,
							() -> new CassandraDataAutoConfiguration(context.getBean(CqlSession.class)));
					if (conditions.matches(CassandraDataAutoConfiguration.class, CassandraCustomConversions.class)) {
						context.registerBean("cassandraCustomConversions", CassandraCustomConversions.class,
								() -> context.getBean(CassandraDataAutoConfiguration.class).cassandraCustomConversions());
					}
					if (conditions.matches(CassandraDataAutoConfiguration.class, CassandraMappingContext.class)) {
						context.registerBean("cassandraMapping", CassandraMappingContext.class, () -> {
							// cassandraMapping can throw a checked exception, which a Supplier
							// cannot declare, so it is wrapped in IllegalStateException with the
							// original as cause.
							try {
								return context.getBean(CassandraDataAutoConfiguration.class).cassandraMapping(context.getBeanFactory(), context.getBean(CassandraCustomConversions.class));
							}
							catch (Exception e) {
								throw new IllegalStateException(e);
							}
						});
					}
					if (conditions.matches(CassandraDataAutoConfiguration.class, SessionFactoryFactoryBean.class)) {
						// This supplier needs a CassandraConverter, which is registered only
						// further down; that order works because the lookup runs when the session
						// factory is first created.
						context.registerBean("cassandraSessionFactory", SessionFactoryFactoryBean.class,
								() -> context.getBean(CassandraDataAutoConfiguration.class).cassandraSessionFactory(context.getBean(Environment.class), context.getBean(CassandraConverter.class)),
								def -> {
									// Records that the bean comes from the cassandraSessionFactory
									// method of the bean named by the configuration class's full
									// name, the name registerBean gives a bean registered without
									// an explicit name.
									def.setFactoryMethodName("cassandraSessionFactory");
									def.setFactoryBeanName(CassandraDataAutoConfiguration.class.getName());
								});
					}
					if (conditions.matches(CassandraDataAutoConfiguration.class, CassandraConverter.class)) {
						context.registerBean("cassandraConverter", CassandraConverter.class,
								() -> context.getBean(CassandraDataAutoConfiguration.class).cassandraConverter(context.getBean(CassandraMappingContext.class), context.getBean(CassandraCustomConversions.class)));
					}
					if (conditions.matches(CassandraDataAutoConfiguration.class, CassandraTemplate.class)) {
						context.registerBean("cassandraTemplate", CassandraTemplate.class,
								() -> context.getBean(CassandraDataAutoConfiguration.class).cassandraTemplate(context.getBean(SessionFactory.class), context.getBean(CassandraConverter.class)));
					}
				}
			}
		}
	}

}
