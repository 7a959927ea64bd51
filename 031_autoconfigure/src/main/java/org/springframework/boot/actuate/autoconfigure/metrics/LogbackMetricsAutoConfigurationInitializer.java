/*
 * Registers the Logback metrics auto-configuration and, under a second condition check, a
 * LogbackMetrics binder bean obtained from its factory method. Nothing happens unless the
 * Micrometer, Logback classic and SLF4J classes are all on the classpath.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.binder.logging.LogbackMetrics;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class LogbackMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * All three isPresent checks must succeed; the && chain stops at the first missing class, and
	 * the result is fixed once when the class loads.
	 */
	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.instrument.MeterRegistry",null) &&
			ClassUtils.isPresent("ch.qos.logback.classic.LoggerContext", null) &&
			ClassUtils.isPresent("org.slf4j.LoggerFactory", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(LogbackMetricsAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(LogbackMetricsAutoConfiguration.class).length == 0) {
				context.registerBean(
						LogbackMetricsAutoConfiguration.class,
						() -> new LogbackMetricsAutoConfiguration());

				// The supplier looks up the configuration bean at creation time, so it depends on
				// the registration above.
				if (conditions.matches(LogbackMetricsAutoConfiguration.class, LogbackMetrics.class)) {
					context.registerBean(
							"logbackMetrics",
							LogbackMetrics.class,
							() -> context.getBean(LogbackMetricsAutoConfiguration.class).logbackMetrics());
				}
			}
		}
	}
}
