// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * Infrastructure lookups for functional initializers.
 */
public abstract class InfrastructureUtils {

	/**
	 * The bean of the given type. A missing metadata reader factory, bean name generator, or an
	 * infrastructure type with a no-arg constructor is created and registered on first use; a
	 * missing {@link ConditionService} must be registered by the host.
	 */
	public static <T> T getBean(ConfigurableListableBeanFactory beanFactory, Class<T> type) {
		String[] names = beanFactory.getBeanNamesForType(type, true, false);
		if (names.length > 0) {
			return beanFactory.getBean(names[0], type);
		}
		Object bean;
		if (type == MetadataReaderFactory.class) {
			bean = new CachingMetadataReaderFactory(beanFactory.getBeanClassLoader());
		}
		else if (type == BeanNameGenerator.class) {
			bean = AnnotationBeanNameGenerator.INSTANCE;
		}
		else if (type == ConditionService.class) {
			throw new IllegalStateException("No ConditionService bean: register one for the context first");
		}
		else {
			bean = BeanUtils.instantiateClass(type);
		}
		beanFactory.registerSingleton(type.getName(), bean);
		return type.cast(bean);
	}

	/** The bean of the named class, or a new instance of it, set up like an imported component. */
	public static Object getOrCreate(GenericApplicationContext context, String type) {
		Class<?> clazz = ClassUtils.resolveClassName(type, context.getClassLoader());
		String[] names = context.getBeanFactory().getBeanNamesForType(clazz, true, false);
		if (names.length > 0) {
			return context.getBeanFactory().getBean(names[0]);
		}
		return invokeAwareMethods(BeanUtils.instantiateClass(clazz), context.getEnvironment(), context, context);
	}

	/** Calls the aware setters that Spring calls on import registrars and selectors. */
	public static <T> T invokeAwareMethods(T target, Environment environment, ResourceLoader resourceLoader,
			BeanDefinitionRegistry registry) {
		BeanFactory beanFactory = registry instanceof ConfigurableApplicationContext
				? ((ConfigurableApplicationContext) registry).getBeanFactory()
				: (registry instanceof BeanFactory ? (BeanFactory) registry : null);
		if (target instanceof BeanClassLoaderAware) {
			ClassLoader classLoader = resourceLoader.getClassLoader();
			if (classLoader != null) {
				((BeanClassLoaderAware) target).setBeanClassLoader(classLoader);
			}
		}
		if (target instanceof BeanFactoryAware && beanFactory != null) {
			((BeanFactoryAware) target).setBeanFactory(beanFactory);
		}
		if (target instanceof EnvironmentAware) {
			((EnvironmentAware) target).setEnvironment(environment);
		}
		if (target instanceof ResourceLoaderAware) {
			((ResourceLoaderAware) target).setResourceLoader(resourceLoader);
		}
		return target;
	}
}
