/*
 * Registers the reactive Cassandra configuration bean and, each only when its condition matches,
 * three further beans. These are a ReactiveSession wrapping the context's CqlSession, a
 * ReactiveSessionFactory over that session, and a ReactiveCassandraTemplate combining the session
 * with a CassandraConverter. All three are built by methods on the configuration bean, which their
 * suppliers fetch from the context at creation time.
 */
package org.springframework.boot.autoconfigure.data.cassandra;

import com.datastax.oss.driver.api.core.CqlSession;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.data.cassandra.ReactiveSession;
import org.springframework.data.cassandra.ReactiveSessionFactory;
import org.springframework.data.cassandra.core.ReactiveCassandraTemplate;
import org.springframework.data.cassandra.core.convert.CassandraConverter;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CassandraReactiveDataAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Requires the driver, the reactive template type and Reactor's Flux on the classpath, checked
	 * once at class initialization.
	 */
	private static final boolean enabled = ClassUtils.isPresent("com.datastax.oss.driver.api.core.CqlSession", null)
			&& ClassUtils.isPresent("org.springframework.data.cassandra.core.ReactiveCassandraTemplate", null) 
			&& ClassUtils.isPresent("reactor.core.publisher.Flux", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(CassandraReactiveDataAutoConfiguration.class)) {
				// Guards against registering the configuration and its beans a second time when a
				// bean of this type is already defined.
				if (context.getBeanFactory().getBeanNamesForType(CassandraReactiveDataAutoConfiguration.class).length == 0) {
					context.registerBean(CassandraReactiveDataAutoConfiguration.class,
							() -> new CassandraReactiveDataAutoConfiguration());
					if (conditions.matches(CassandraReactiveDataAutoConfiguration.class, ReactiveSession.class)) {
						context.registerBean("reactiveCassandraSession", ReactiveSession.class,
								() -> context.getBean(CassandraReactiveDataAutoConfiguration.class).reactiveCassandraSession(context.getBean(CqlSession.class)));
					}
					if (conditions.matches(CassandraReactiveDataAutoConfiguration.class, ReactiveSessionFactory.class)) {
						context.registerBean("reactiveCassandraSessionFactory", ReactiveSessionFactory.class,
								() -> context.getBean(CassandraReactiveDataAutoConfiguration.class).reactiveCassandraSessionFactory(context.getBean(ReactiveSession.class)));
					}
					if (conditions.matches(CassandraReactiveDataAutoConfiguration.class, ReactiveCassandraTemplate.class)) {
						context.registerBean("reactiveCassandraTemplate", ReactiveCassandraTemplate.class,
								() -> context.getBean(CassandraReactiveDataAutoConfiguration.class).reactiveCassandraTemplate(context.getBean(ReactiveSession.class), context.getBean(CassandraConverter.class)));
					}
				}
			}
		}
	}

}
