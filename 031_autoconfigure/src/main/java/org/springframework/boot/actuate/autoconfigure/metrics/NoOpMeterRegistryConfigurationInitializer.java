/*
 * Registers a fallback composite meter registry through functional bean registration. The
 * registration is guarded by the ConditionService taken from the bean factory and by a check that
 * NoOpMeterRegistryConfiguration is not yet registered, so repeated initialize calls add it at
 * most once.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.composite.CompositeMeterRegistry;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

/**
 * Registers an empty composite registry when no other MeterRegistry exists.
 */
public class NoOpMeterRegistryConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		if (conditions.matches(NoOpMeterRegistryConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(NoOpMeterRegistryConfiguration.class).length == 0) {
			context.registerBean(NoOpMeterRegistryConfiguration.class, () -> new NoOpMeterRegistryConfiguration());
			// The supplier runs only when the bean is created, and only then fetches the
			// configuration bean and a Clock bean.
			context.registerBean("noOpMeterRegistry", CompositeMeterRegistry.class,
					() -> context.getBean(NoOpMeterRegistryConfiguration.class).noOpMeterRegistry(context.getBean(Clock.class)));
		}
	}
}
