/*
 * Registers the mail health auto-configuration and its health contributor when JavaMailSenderImpl
 * is on the classpath. The contributor's supplier fetches the configuration bean at creation time,
 * so that bean must be registered first.
 */
package org.springframework.boot.actuate.autoconfigure.mail;

import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.util.ClassUtils;

public class MailHealthContributorAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Computed once when the class loads; a null class loader makes ClassUtils use its default
	 * loader.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.mail.javamail.JavaMailSenderImpl",null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);

			if (conditions.matches(MailHealthContributorAutoConfiguration.class)
					&& context.getBeanFactory().getBeanNamesForType(MailHealthContributorAutoConfiguration.class).length == 0) {
				context.registerBean(
						MailHealthContributorAutoConfiguration.class,
						() -> new MailHealthContributorAutoConfiguration());

				if (conditions.matches(MailHealthContributorAutoConfiguration.class, HealthContributor.class)) {
					context.registerBean(
							"mailHealthContributor",
							HealthContributor.class,
							() -> context.getBean(MailHealthContributorAutoConfiguration.class).mailHealthContributor(
									context.getBeansOfType(JavaMailSenderImpl.class)
									)
							);
				}
			}
		}
	}
}
