/*
 * Registers Kafka client metrics: the auto-configuration, a producer-factory customizer and a
 * consumer-factory customizer, then hands off to the Kafka Streams initializer. Both customizers
 * are registered without per-bean checks once the configuration matches. Each resolves a single
 * MeterRegistry bean when created, so a missing or ambiguous registry makes that creation fail.
 */
package org.springframework.boot.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.autoconfigure.kafka.DefaultKafkaConsumerFactoryCustomizer;
import org.springframework.boot.autoconfigure.kafka.DefaultKafkaProducerFactoryCustomizer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class KafkaMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Both KafkaClientMetrics and Spring Kafka's ProducerFactory must be present; if either is
	 * absent, the whole initializer does nothing.
	 */
	private static final boolean enabled = ClassUtils.isPresent("io.micrometer.core.instrument.binder.kafka.KafkaClientMetrics",null) &&
			ClassUtils.isPresent("org.springframework.kafka.core.ProducerFactory",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(KafkaMetricsAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(KafkaMetricsAutoConfiguration.class).length == 0) {
				context.registerBean(
						KafkaMetricsAutoConfiguration.class,
						() -> new KafkaMetricsAutoConfiguration());

				context.registerBean(
						"kafkaProducerMetrics",
						DefaultKafkaProducerFactoryCustomizer.class,
						() -> context.getBean(KafkaMetricsAutoConfiguration.class).kafkaProducerMetrics(
								context.getBean(MeterRegistry.class))
						);
				context.registerBean(
						"kafkaConsumerMetrics",
						DefaultKafkaConsumerFactoryCustomizer.class,
						() -> context.getBean(KafkaMetricsAutoConfiguration.class).kafkaConsumerMetrics(context.getBean(MeterRegistry.class))
				);

				// Called only from inside this branch, so Kafka Streams metrics additionally
				// require this outer configuration to match.
				new KafkaMetricsAutoConfiguration_KafkaStreamsMetricsConfigurationInitializer().initialize(context);
			}
		}
	}
}
