/*
 * Registers the PersistenceExceptionTranslationAutoConfiguration bean when the post-processor
 * class is on the classpath and the configuration's conditions match. If the condition for its
 * post-processor bean also matches, it then registers a
 * persistenceExceptionTranslationPostProcessor built from the context's Environment. The checks
 * run in order: classpath flag, class condition, absence of an existing bean of the configuration
 * type, then the per-bean condition.
 */
package org.springframework.boot.autoconfigure.dao;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class PersistenceExceptionTranslationAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Computed once at class initialization; a null class loader lets ClassUtils fall back to its
	 * default loader.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.dao.annotation.PersistenceExceptionTranslationPostProcessor", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(PersistenceExceptionTranslationAutoConfiguration.class)) {
				// Skips everything when a bean of this type is already defined, so a second call
				// does not register duplicates.
				if (context.getBeanFactory().getBeanNamesForType(PersistenceExceptionTranslationAutoConfiguration.class).length == 0) {
					context.registerBean(PersistenceExceptionTranslationAutoConfiguration.class, () -> new PersistenceExceptionTranslationAutoConfiguration());
					if (conditions.matches(PersistenceExceptionTranslationAutoConfiguration.class, PersistenceExceptionTranslationPostProcessor.class)) {
						context.registerBean("persistenceExceptionTranslationPostProcessor", PersistenceExceptionTranslationPostProcessor.class, () -> PersistenceExceptionTranslationAutoConfiguration.persistenceExceptionTranslationPostProcessor(context.getBean(Environment.class)));
					}
				}
			}
		}
	}

}
