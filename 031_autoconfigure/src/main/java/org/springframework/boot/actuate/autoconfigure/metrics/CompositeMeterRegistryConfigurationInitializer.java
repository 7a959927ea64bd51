/*
 * Registers a CompositeMeterRegistryConfiguration and a primary CompositeMeterRegistry, but only
 * when the condition service accepts that configuration and no bean of its type exists yet. The
 * registry is built lazily from the Clock bean and the other MeterRegistry beans present when it
 * is first created.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.composite.CompositeMeterRegistry;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;

public class CompositeMeterRegistryConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    @Override
    public void initialize(GenericApplicationContext context) {
        ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

        // The type check stops an earlier registration or a repeated initialize call from adding
        // duplicate beans.
        if (conditions.matches(CompositeMeterRegistryConfiguration.class)
                && context.getBeanFactory().getBeanNamesForType(CompositeMeterRegistryConfiguration.class).length == 0) {
            context.registerBean(
                    CompositeMeterRegistryConfiguration.class,
                    () -> new CompositeMeterRegistryConfiguration());
            // The composite is itself a MeterRegistry, so its own name is filtered out to keep it
            // from wrapping itself. For example, with beans "simple" and "compositeMeterRegistry",
            // it receives only "simple". Marking it primary makes it the one chosen when a single
            // MeterRegistry is injected.
            context.registerBean(
                    "compositeMeterRegistry",
                    CompositeMeterRegistry.class,
                    () -> context.getBean(CompositeMeterRegistryConfiguration.class).compositeMeterRegistry(
                            context.getBean(Clock.class),
                            Arrays.stream(context.getBeanNamesForType(MeterRegistry.class)).filter(name -> !"compositeMeterRegistry".equals(name))
                                    .map(name -> context.getBean(name, MeterRegistry.class)).collect(Collectors.toList())
                    ),
                    definition -> definition.setPrimary(true));
        }
    }
}
