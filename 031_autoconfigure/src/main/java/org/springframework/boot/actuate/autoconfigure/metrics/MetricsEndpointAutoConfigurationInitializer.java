/*
 * Registers the metrics endpoint auto-configuration and, under a second condition check, a
 * MetricsEndpoint bean named metricsEndpoint. It uses the same Timed-class guard as the core
 * metrics initializer, so both are skipped together when that class is absent.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.actuate.metrics.MetricsEndpoint;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class MetricsEndpointAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.annotation.Timed",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			// Skips everything if a bean of this configuration type already exists, so repeated
			// calls add no duplicates.
			if (conditions.matches(MetricsEndpointAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(MetricsEndpointAutoConfiguration.class).length == 0) {
				context.registerBean(
						MetricsEndpointAutoConfiguration.class,
						() -> new MetricsEndpointAutoConfiguration());

				if (conditions.matches(MetricsEndpointAutoConfiguration.class, MetricsEndpoint.class)) {
					// The endpoint is built from the single MeterRegistry bean resolved at
					// creation time; getBean fails if there is none or more than one.
					context.registerBean(
							"metricsEndpoint",
							MetricsEndpoint.class,
							() -> context.getBean(MetricsEndpointAutoConfiguration.class).metricsEndpoint(
									context.getBean(MeterRegistry.class))
							);
				}
			}
		}
	}
}
