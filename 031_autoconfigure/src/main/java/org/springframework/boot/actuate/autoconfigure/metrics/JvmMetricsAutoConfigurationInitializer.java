/*
 * Registers the JVM metrics auto-configuration and up to four Micrometer binder beans for garbage
 * collection, memory, threads and class loaders. All of this depends on MeterRegistry being on the
 * classpath and on the configuration's conditions matching with no existing bean of its type. Each
 * binder then has its own condition check, so any one can be left out without affecting the
 * others. Every supplier fetches the configuration bean when its binder is created.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.binder.jvm.ClassLoaderMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmGcMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class JvmMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * The guard looks only for MeterRegistry, not for the binder classes imported here.
	 */
	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.instrument.MeterRegistry",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(JvmMetricsAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(JvmMetricsAutoConfiguration.class).length == 0) {
				context.registerBean(
						JvmMetricsAutoConfiguration.class,
						() -> new JvmMetricsAutoConfiguration());

				// The second argument names the bean type, so the check is made per binder rather
				// than for the whole configuration.
				if (conditions.matches(JvmMetricsAutoConfiguration.class, JvmGcMetrics.class)) {
					context.registerBean(
							"jvmGcMetrics",
							JvmGcMetrics.class,
							() -> context.getBean(JvmMetricsAutoConfiguration.class).jvmGcMetrics());
				}

				if (conditions.matches(JvmMetricsAutoConfiguration.class, JvmMemoryMetrics.class)) {
					context.registerBean(
							"jvmMemoryMetrics",
							JvmMemoryMetrics.class,
							() -> context.getBean(JvmMetricsAutoConfiguration.class).jvmMemoryMetrics());
				}

				if (conditions.matches(JvmMetricsAutoConfiguration.class, JvmThreadMetrics.class)) {
					context.registerBean(
							"jvmThreadMetrics",
							JvmThreadMetrics.class,
							() -> context.getBean(JvmMetricsAutoConfiguration.class).jvmThreadMetrics());
				}

				if (conditions.matches(JvmMetricsAutoConfiguration.class, ClassLoaderMetrics.class)) {
					context.registerBean(
							"classLoaderMetrics",
							ClassLoaderMetrics.class,
							() -> context.getBean(JvmMetricsAutoConfiguration.class).classLoaderMetrics());
				}
			}
		}
	}
}
