/*
 * Checks the functional metrics initializers against a plain `GenericApplicationContext`.
 * `start()` adds each `key=value` as its own highest-priority property source and registers a
 * `ConditionService`. It optionally adds a `SimpleMeterRegistry`, applies the metrics and
 * JVM-metrics initializers, then refreshes. Callers close the context, mostly through
 * try-with-resources.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import java.util.Collections;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.composite.CompositeMeterRegistry;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import org.junit.jupiter.api.Test;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.init.func.ConditionService;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricsInitializersTest {

	private GenericApplicationContext start(boolean withRegistry, String... properties) {
		GenericApplicationContext context = new GenericApplicationContext();
		for (String property : properties) {
			// Splits on every `=`, so `a=b=c` keeps only `b` as the value, and a string without
			// `=` throws at `pair[1]`.
			String[] pair = property.split("=");
			// `addFirst` puts each property ahead of the environment's existing sources, and ahead
			// of any property added before it.
			context.getEnvironment().getPropertySources().addFirst(
					new MapPropertySource(pair[0], Collections.singletonMap(pair[0], pair[1])));
		}
		context.registerBean(ConditionService.class, () -> new ConditionService(context));
		if (withRegistry) {
			context.registerBean("simpleMeterRegistry", MeterRegistry.class, () -> new SimpleMeterRegistry());
		}
		// Both initializers run before `refresh()`, so the refresh creates the beans they
		// register.
		new MetricsAutoConfigurationInitializer().initialize(context);
		new JvmMetricsAutoConfigurationInitializer().initialize(context);
		context.refresh();
		return context;
	}

	@Test
	void jvmMetricsAreBoundToTheRegistry() {
		try (GenericApplicationContext context = start(true)) {
			assertNotNull(context.getBean(JvmMemoryMetrics.class));
			assertNotNull(context.getBean(MeterRegistry.class).find("jvm.memory.used").gauge());
		}
	}

	@Test
	void jvmMetricsNeedAMeterRegistry() {
		try (GenericApplicationContext context = start(false)) {
			// Without a registry no JVM memory binder is made, yet the properties-based meter
			// filter is still created.
			assertTrue(context.getBeansOfType(JvmMemoryMetrics.class).isEmpty());
			assertNotNull(context.getBean(PropertiesMeterFilter.class));
		}
	}

	@Test
	void twoRegistriesGetAPrimaryComposite() {
		// Built by hand because it needs a `Clock` and two named registries instead of the single
		// one `start()` offers.
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(ConditionService.class, () -> new ConditionService(context));
		context.registerBean(Clock.class, () -> Clock.SYSTEM);
		context.registerBean("first", MeterRegistry.class, () -> new SimpleMeterRegistry());
		context.registerBean("second", MeterRegistry.class, () -> new SimpleMeterRegistry());
		new CompositeMeterRegistryAutoConfigurationInitializer().initialize(context);
		context.refresh();
		try {
			// With two registries, a lookup by type only succeeds if the composite is primary, and
			// it must be the one returned.
			assertTrue(context.getBean(MeterRegistry.class) instanceof CompositeMeterRegistry);
		}
		finally {
			context.close();
		}
	}

	@Test
	void boundPropertiesDisableMeters() {
		try (GenericApplicationContext context = start(true, "management.metrics.enable.jvm=false")) {
			// `management.metrics.enable.jvm=false` keeps `jvm.memory.used` out of the registry
			// even though the JVM binder is present.
			assertNull(context.getBean(MeterRegistry.class).find("jvm.memory.used").gauge());
		}
	}
}
