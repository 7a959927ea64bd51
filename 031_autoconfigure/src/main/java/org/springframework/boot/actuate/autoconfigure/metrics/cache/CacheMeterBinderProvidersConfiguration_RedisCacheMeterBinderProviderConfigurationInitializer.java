/*
 * Adds the Redis cache meter binder provider configuration and its RedisCacheMeterBinderProvider
 * bean to a GenericApplicationContext. This happens only when Spring Data Redis's cache class is
 * on the class path, the ConditionService reports the configuration's conditions as matching, and
 * no bean of that configuration type exists yet.
 */
package org.springframework.boot.actuate.autoconfigure.metrics.cache;

import org.springframework.boot.actuate.autoconfigure.metrics.cache.CacheMeterBinderProvidersConfiguration.RedisCacheMeterBinderProviderConfiguration;
import org.springframework.boot.actuate.metrics.cache.RedisCacheMeterBinderProvider;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

/**
 * {@link ApplicationContextInitializer} to register
 * {@link RedisCacheMeterBinderProviderConfiguration}.
 */
public class CacheMeterBinderProvidersConfiguration_RedisCacheMeterBinderProviderConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

  private static final boolean enabled = ClassUtils.isPresent("org.springframework.data.redis.cache.RedisCache", null);

  @Override
  public void initialize(GenericApplicationContext context) {
    if (enabled) {
      ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
      // The type lookup keeps a second run, or an earlier registration of the same configuration,
      // from adding a duplicate definition.
      if (conditions.matches(RedisCacheMeterBinderProviderConfiguration.class) && context.getBeanFactory().getBeanNamesForType(RedisCacheMeterBinderProviderConfiguration.class).length == 0) {
        context.registerBean(RedisCacheMeterBinderProviderConfiguration.class, () ->new RedisCacheMeterBinderProviderConfiguration());
        // The supplier runs only when the provider bean is created, so the configuration bean is
        // looked up then, not at registration.
        context.registerBean("redisCacheMeterBinderProvider", RedisCacheMeterBinderProvider.class, () ->context.getBean(RedisCacheMeterBinderProviderConfiguration.class).redisCacheMeterBinderProvider());
      }
    }
  }

}
