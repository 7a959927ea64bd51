/*
 * Registers MongoMetricsAutoConfiguration by itself, with none of its beans, in a
 * GenericApplicationContext. It does so only when the MongoDB client settings class is present,
 * the ConditionService matches the configuration, and no bean of that type exists yet.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.mongo;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * {@link ApplicationContextInitializer} to register
 * {@link MongoMetricsAutoConfiguration}.
 */
public class MongoMetricsAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  /**
   * Resolved once when the class is initialized; a null class loader makes ClassUtils fall back to
   * its default loader.
   */
  private static final boolean enabled = ClassUtils.isPresent("com.mongodb.MongoClientSettings", null);

  @Override
  public void initialize(GenericApplicationContext context) {
    if (enabled) {
      ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
      if (conditions.matches(MongoMetricsAutoConfiguration.class) && context.getBeanFactory().getBeanNamesForType(MongoMetricsAutoConfiguration.class).length == 0) {
        context.registerBean(MongoMetricsAutoConfiguration.class, () ->new MongoMetricsAutoConfiguration());
      }
    }
  }

}
