package fr.solmedex.agent.configuration;

import fr.solmedex.agent.system.DbxInstall4jUpdater;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.aot.BeanInstanceSupplier;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ConfigurationClassUtils;
import org.springframework.scheduling.TaskScheduler;

/**
 * Bean definitions for {@link I4jConfiguration}.
 */
@Generated
public class I4jConfiguration__BeanDefinitions {
	/**
	 * Get the bean definition for 'i4jConfiguration'.
	 */
	public static BeanDefinition getIjConfigurationBeanDefinition() {
		RootBeanDefinition beanDefinition = new RootBeanDefinition(I4jConfiguration.class);
		beanDefinition.setTargetType(I4jConfiguration.class);
		ConfigurationClassUtils.initializeConfigurationClass(I4jConfiguration.class);
		beanDefinition.setInstanceSupplier(I4jConfiguration$$SpringCGLIB$$0::new);
		return beanDefinition;
	}

	private static BeanInstanceSupplier<DbxInstall4jUpdater> getIjLauncherInstanceSupplier() {
		return BeanInstanceSupplier.<DbxInstall4jUpdater>forFactoryMethod(I4jConfiguration$$SpringCGLIB$$0.class, "i4jLauncher", TaskScheduler.class)
				.withGenerator((registeredBean, args) -> registeredBean.getBeanFactory().getBean("i4jConfiguration", I4jConfiguration.class).i4jLauncher(args.get(0)));
	}

	/**
	 * Get the bean definition for 'i4jLauncher'.
	 */
	public static BeanDefinition getIjLauncherBeanDefinition() {
		RootBeanDefinition beanDefinition = new RootBeanDefinition(DbxInstall4jUpdater.class);
		beanDefinition.setFactoryBeanName("i4jConfiguration");
		beanDefinition.setInstanceSupplier(getIjLauncherInstanceSupplier());
		return beanDefinition;
	}
}
