/*
 * Registers IntegrationMetricsAutoConfiguration in a GenericApplicationContext with no class-path
 * or condition check, skipping the registration only when a bean of that type is already defined,
 * so repeated initialization adds at most one definition.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.integration;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

/**
 * {@link ApplicationContextInitializer} to register
 * {@link IntegrationMetricsAutoConfiguration}.
 */
public class IntegrationMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  @Override
  public void initialize(GenericApplicationContext context) {
    if (context.getBeanFactory().getBeanNamesForType(IntegrationMetricsAutoConfiguration.class).length == 0) {
      context.registerBean(IntegrationMetricsAutoConfiguration.class, () ->new IntegrationMetricsAutoConfiguration());
    }
  }

}
