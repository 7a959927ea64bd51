/*
 * Registers the heap dump endpoint auto-configuration and, if a second condition check also
 * matches, the heapDumpWebEndpoint bean built by that configuration's factory method. No classpath
 * check runs before the ConditionService lookup.
 */
package org.springframework.boot.actuate.autoconfigure.management;

import org.springframework.boot.actuate.management.HeapDumpWebEndpoint;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class HeapDumpWebEndpointAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

		// Skips all registration when the conditions fail or a bean of this configuration type
		// already exists, so repeated calls add no duplicates.
		if (conditions.matches(HeapDumpWebEndpointAutoConfiguration.class)
				&& context.getBeanFactory().getBeanNamesForType(HeapDumpWebEndpointAutoConfiguration.class).length == 0) {
			context.registerBean(
					HeapDumpWebEndpointAutoConfiguration.class,
					() -> new HeapDumpWebEndpointAutoConfiguration());

			if (conditions.matches(HeapDumpWebEndpointAutoConfiguration.class, HeapDumpWebEndpoint.class)) {
				context.registerBean(
						"heapDumpWebEndpoint",
						HeapDumpWebEndpoint.class,
						() -> context.getBean(HeapDumpWebEndpointAutoConfiguration.class).heapDumpWebEndpoint());
			}
		}


	}
}
