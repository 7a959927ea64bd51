/*
 * Registers the thread dump endpoint auto-configuration and then, under a second condition check,
 * a ThreadDumpEndpoint bean named dumpEndpoint. No classpath guard runs before the
 * ConditionService lookup.
 */
package org.springframework.boot.actuate.autoconfigure.management;

import org.springframework.boot.actuate.management.ThreadDumpEndpoint;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class ThreadDumpEndpointAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

		if (conditions.matches(ThreadDumpEndpointAutoConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(ThreadDumpEndpointAutoConfiguration.class).length == 0) {
			context.registerBean(ThreadDumpEndpointAutoConfiguration.class, () -> new ThreadDumpEndpointAutoConfiguration());

			// The supplier runs only when the bean is created, so getBean finds the configuration
			// registered just above; without that registration, creation would fail.
			if (conditions.matches(ThreadDumpEndpointAutoConfiguration.class, ThreadDumpEndpoint.class)) {
				context.registerBean(
						"dumpEndpoint",
						ThreadDumpEndpoint.class,
						() -> context.getBean(ThreadDumpEndpointAutoConfiguration.class).dumpEndpoint());
			}
		}
	}
}
