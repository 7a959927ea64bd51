/*
 * Registers the core metrics auto-configuration when the Timed annotation class is present. It
 * adds a meter registry post-processor, an optional Micrometer clock, a properties-based meter
 * filter, property binding support and a default MetricsProperties bean. Bean suppliers run only
 * when beans are created, so MetricsProperties can be registered after the filter that depends on
 * it.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.binder.MeterBinder;
import io.micrometer.core.instrument.config.MeterFilter;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class MetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.annotation.Timed",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(MetricsAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(MetricsAutoConfiguration.class).length == 0) {
				context.registerBean(
						MetricsAutoConfiguration.class,
						() -> new MetricsAutoConfiguration());

				// Uses a static factory method, so no configuration instance is needed. The bean
				// providers defer lookup of binders, filters, customizers and properties until the
				// post-processor uses them, and the context itself is passed as the last argument.
				context.registerBean(
						"meterRegistryPostProcessor",
						MeterRegistryPostProcessor.class,
						() -> MetricsAutoConfiguration.meterRegistryPostProcessor(
								context.getBeanProvider(MeterBinder.class),
								context.getBeanProvider(MeterFilter.class),
								context.<MeterRegistryCustomizer<?>>getBeanProvider(ResolvableType.forClassWithGenerics(MeterRegistryCustomizer.class, Object.class)),
								context.getBeanProvider(MetricsProperties.class),
								context
						));

				// If this check fails, no Clock is registered here, and the composite registry's
				// getBean(Clock.class) then needs one from elsewhere.
				if (conditions.matches(MetricsAutoConfiguration.class, Clock.class)) {
					context.registerBean(
							"micrometerClock",
							Clock.class,
							() -> context.getBean(MetricsAutoConfiguration.class).micrometerClock());
				}


				// Registered without a condition check; it resolves the single MetricsProperties
				// bean when the filter is created.
				context.registerBean(
						"propertiesMeterFilter",
						PropertiesMeterFilter.class,
						() -> context.getBean(MetricsAutoConfiguration.class).propertiesMeterFilter(
								context.getBean(MetricsProperties.class)));

				//property binding
				ConfigurationPropertiesBindingPostProcessor.register(context);

				// Adds a default MetricsProperties only when none exists, so an existing bean of
				// that type is kept.
				if (context.getBeanFactory().getBeanNamesForType(MetricsProperties.class).length == 0) {
					context.registerBean(
							MetricsProperties.class,
							() -> new MetricsProperties());
				}
			}
		}
	}
}
