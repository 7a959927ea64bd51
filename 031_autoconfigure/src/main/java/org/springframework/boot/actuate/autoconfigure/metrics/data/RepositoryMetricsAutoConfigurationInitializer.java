/*
 * Registers the repository metrics auto-configuration and its beans in a GenericApplicationContext
 * when Spring Data's Repository type is present and the ConditionService accepts the
 * configuration. Inside that guard, the listener and the default tags provider are each added only
 * if the ConditionService matches their own bean method. The listener bean post-processor, the
 * binding post-processor and a fallback MetricsProperties are added without a per-bean condition.
 * Suppliers resolve their dependencies from the context only when each bean is created, so the
 * order of registration here does not decide the order of construction.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.data;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.actuate.autoconfigure.metrics.MetricsProperties;
import org.springframework.boot.actuate.metrics.data.DefaultRepositoryTagsProvider;
import org.springframework.boot.actuate.metrics.data.MetricsRepositoryMethodInvocationListener;
import org.springframework.boot.actuate.metrics.data.RepositoryTagsProvider;
import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * {@link ApplicationContextInitializer} to register
 * {@link RepositoryMetricsAutoConfiguration}.
 */
public class RepositoryMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  private static final boolean enabled = ClassUtils.isPresent("org.springframework.data.repository.Repository", null);

  @Override
  public void initialize(GenericApplicationContext context) {
    if (enabled) {
      ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
      if (conditions.matches(RepositoryMetricsAutoConfiguration.class) && context.getBeanFactory().getBeanNamesForType(RepositoryMetricsAutoConfiguration.class).length == 0) {
        // MetricsProperties is looked up when this supplier runs, which lets the fallback
        // registered further down satisfy it.
        context.registerBean(RepositoryMetricsAutoConfiguration.class, () ->new RepositoryMetricsAutoConfiguration(context.getBean(MetricsProperties.class)));
        if (conditions.matches(RepositoryMetricsAutoConfiguration.class, MetricsRepositoryMethodInvocationListener.class)) {
          context.registerBean("metricsRepositoryMethodInvocationListener", MetricsRepositoryMethodInvocationListener.class, () ->context.getBean(RepositoryMetricsAutoConfiguration.class).metricsRepositoryMethodInvocationListener(context.getBean(MeterRegistry.class), context.getBean(RepositoryTagsProvider.class)));
        }
        // Passing a bean provider instead of the listener defers the lookup, so this
        // post-processor can be created even when the listener was skipped above; the static
        // factory method needs no configuration instance.
        context.registerBean("metricsRepositoryMethodInvocationListenerBeanPostProcessor", MetricsRepositoryMethodInvocationListenerBeanPostProcessor.class, () ->RepositoryMetricsAutoConfiguration.metricsRepositoryMethodInvocationListenerBeanPostProcessor(context.getBeanProvider(MetricsRepositoryMethodInvocationListener.class)));
        if (conditions.matches(RepositoryMetricsAutoConfiguration.class, DefaultRepositoryTagsProvider.class)) {
          context.registerBean("repositoryTagsProvider", DefaultRepositoryTagsProvider.class, () ->context.getBean(RepositoryMetricsAutoConfiguration.class).repositoryTagsProvider());
        }
        ConfigurationPropertiesBindingPostProcessor.register(context);
        // Registers a default MetricsProperties only when no bean of that type is defined yet.
        if (context.getBeanFactory().getBeanNamesForType(MetricsProperties.class).length == 0) {
          context.registerBean(MetricsProperties.class, () ->new MetricsProperties());
        }
      }
    }
  }

}
