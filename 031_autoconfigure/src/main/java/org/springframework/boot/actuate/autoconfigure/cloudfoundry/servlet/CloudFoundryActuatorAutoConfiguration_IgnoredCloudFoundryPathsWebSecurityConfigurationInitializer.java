/*
 * Registers the nested configuration that ignores Cloud Foundry paths in web security, plus the
 * customizer bean it produces, in a GenericApplicationContext without annotation processing. A
 * class-path check, made once when the class is loaded, gates everything. After that, the
 * ConditionService is asked whether the configuration's conditions match, and the bean factory is
 * checked for an existing configuration bean. Only when both pass are the configuration and its
 * customizer registered, and the customizer's supplier fetches the configuration bean when the
 * customizer is created.
 */
package org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet;

import org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet.CloudFoundryActuatorAutoConfiguration.IgnoredCloudFoundryPathsWebSecurityConfiguration;
import org.springframework.boot.actuate.autoconfigure.cloudfoundry.servlet.CloudFoundryActuatorAutoConfiguration.IgnoredCloudFoundryPathsWebSecurityCustomizer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * {@link ApplicationContextInitializer} to register
 * {@link IgnoredCloudFoundryPathsWebSecurityConfiguration}.
 */
public class CloudFoundryActuatorAutoConfiguration_IgnoredCloudFoundryPathsWebSecurityConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  /**
   * Both Spring Security web classes must be loadable; a null class loader makes ClassUtils fall
   * back to its default loader.
   */
  private static final boolean enabled = ClassUtils.isPresent("org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer", null) && ClassUtils.isPresent("org.springframework.security.config.annotation.web.builders.WebSecurity", null);

  @Override
  public void initialize(GenericApplicationContext context) {
    if (enabled) {
      ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
      if (conditions.matches(IgnoredCloudFoundryPathsWebSecurityConfiguration.class) && context.getBeanFactory().getBeanNamesForType(IgnoredCloudFoundryPathsWebSecurityConfiguration.class).length == 0) {
        context.registerBean(IgnoredCloudFoundryPathsWebSecurityConfiguration.class, () ->new IgnoredCloudFoundryPathsWebSecurityConfiguration());
        context.registerBean("ignoreCloudFoundryPathsWebSecurityCustomizer", IgnoredCloudFoundryPathsWebSecurityCustomizer.class, () ->context.getBean(IgnoredCloudFoundryPathsWebSecurityConfiguration.class).ignoreCloudFoundryPathsWebSecurityCustomizer());
      }
    }
  }

}
