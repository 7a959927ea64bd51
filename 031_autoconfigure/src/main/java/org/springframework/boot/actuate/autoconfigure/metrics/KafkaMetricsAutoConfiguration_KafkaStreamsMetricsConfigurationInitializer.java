/*
 * Registers the nested KafkaStreamsMetricsConfiguration and a StreamsBuilderFactoryBeanCustomizer
 * named kafkaStreamsProducerMetrics built from it. It is invoked from the Kafka metrics
 * initializer, so on that path all four guarded classes must be present: the two checked here and
 * the two checked by the caller.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.autoconfigure.kafka.StreamsBuilderFactoryBeanCustomizer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class KafkaMetricsAutoConfiguration_KafkaStreamsMetricsConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {


	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.instrument.binder.kafka.KafkaStreamsMetrics",null) &&
			ClassUtils.isPresent("org.springframework.kafka.config.StreamsBuilderFactoryBean",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			// The fully qualified and short names refer to the same nested class; the duplicate
			// check skips both registrations if that type is already defined.
			if (conditions.matches(org.springframework.boot.actuate.autoconfigure.metrics.KafkaMetricsAutoConfiguration.KafkaStreamsMetricsConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(KafkaMetricsAutoConfiguration.KafkaStreamsMetricsConfiguration.class).length == 0) {
				context.registerBean(
						KafkaMetricsAutoConfiguration.KafkaStreamsMetricsConfiguration.class,
						() -> new KafkaMetricsAutoConfiguration.KafkaStreamsMetricsConfiguration());

				// No separate condition guards this customizer, and its supplier needs exactly one
				// MeterRegistry bean when it runs.
				context.registerBean(
						"kafkaStreamsProducerMetrics",
						StreamsBuilderFactoryBeanCustomizer.class,
						() -> context.getBean(KafkaMetricsAutoConfiguration.KafkaStreamsMetricsConfiguration.class).kafkaStreamsProducerMetrics(context.getBean(MeterRegistry.class))
				);
			}
		}
	}
}
