/*
 * Registers the composite meter registry auto-configuration when Micrometer's
 * CompositeMeterRegistry class is present, then runs two nested initializers against the same
 * context. They run only after the outer conditions pass, so nothing from them is registered when
 * this configuration is skipped.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class CompositeMeterRegistryAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.instrument.composite.CompositeMeterRegistry",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(CompositeMeterRegistryAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(CompositeMeterRegistryAutoConfiguration.class).length == 0) {
				context.registerBean(
						CompositeMeterRegistryAutoConfiguration.class,
						() -> new CompositeMeterRegistryAutoConfiguration());

				// Runs the no-op registry initializer first and the composite registry initializer
				// second, in that fixed order.
				new NoOpMeterRegistryConfigurationInitializer().initialize(context);

					new CompositeMeterRegistryConfigurationInitializer().initialize(context);
			}
		}

	}
}
