/*
 * Registers the Quartz endpoint auto-configuration, then the QuartzEndpoint and its web extension,
 * in a GenericApplicationContext. This happens when Quartz's Scheduler is on the class path, the
 * ConditionService accepts the configuration, and no such configuration bean exists. Each endpoint
 * bean is checked against its own bean-method conditions. Its supplier calls the matching factory
 * method on the configuration bean when the bean is created.
 */
package org.springframework.boot.actuate.autoconfigure.quartz;

import org.quartz.Scheduler;
import org.springframework.boot.actuate.quartz.QuartzEndpoint;
import org.springframework.boot.actuate.quartz.QuartzEndpointWebExtension;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * {@link ApplicationContextInitializer} to register {@link QuartzEndpointAutoConfiguration}
 * .
 */
public class QuartzEndpointAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  private static final boolean enabled = ClassUtils.isPresent("org.quartz.Scheduler", null);

  @Override
  public void initialize(GenericApplicationContext context) {
    if (enabled) {
      ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
      if (conditions.matches(QuartzEndpointAutoConfiguration.class) && context.getBeanFactory().getBeanNamesForType(QuartzEndpointAutoConfiguration.class).length == 0) {
        context.registerBean(QuartzEndpointAutoConfiguration.class, () ->new QuartzEndpointAutoConfiguration());
        // The extension is registered before the endpoint it needs; this works because its
        // supplier fetches QuartzEndpoint only at creation time.
        if (conditions.matches(QuartzEndpointAutoConfiguration.class, QuartzEndpointWebExtension.class)) {
          context.registerBean("quartzEndpointWebExtension", QuartzEndpointWebExtension.class, () ->context.getBean(QuartzEndpointAutoConfiguration.class).quartzEndpointWebExtension(context.getBean(QuartzEndpoint.class)));
        }
        if (conditions.matches(QuartzEndpointAutoConfiguration.class, QuartzEndpoint.class)) {
          // The endpoint is built from whatever Scheduler bean the context holds when the endpoint
          // is created.
          context.registerBean("quartzEndpoint", QuartzEndpoint.class, () ->context.getBean(QuartzEndpointAutoConfiguration.class).quartzEndpoint(context.getBean(Scheduler.class)));
        }
      }
    }
  }

}
