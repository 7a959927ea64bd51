// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.env.Environment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * Collects the import registrars and selectors that configuration classes would have imported,
 * and runs them against the importing class's metadata when the context refreshes.
 */
public class ImportRegistrars implements BeanDefinitionRegistryPostProcessor {

	private final List<Class<?>[]> imports = new ArrayList<>();

	public void add(Class<?> importer, Class<?> imported) {
		imports.add(new Class<?>[] { importer, imported });
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		ConfigurableListableBeanFactory beanFactory = (ConfigurableListableBeanFactory) registry;
		Environment environment = beanFactory.containsBean("environment")
				? beanFactory.getBean("environment", Environment.class) : new StandardEnvironment();
		ResourceLoader resourceLoader = new DefaultResourceLoader(beanFactory.getBeanClassLoader());
		for (Class<?>[] entry : imports) {
			try {
				AnnotationMetadata metadata = InfrastructureUtils.getBean(beanFactory, MetadataReaderFactory.class)
						.getMetadataReader(entry[0].getName()).getAnnotationMetadata();
				apply(entry[1], metadata, registry, beanFactory, environment, resourceLoader);
			}
			catch (IOException e) {
				throw new IllegalStateException("Cannot read " + entry[0].getName(), e);
			}
		}
	}

	private void apply(Class<?> imported, AnnotationMetadata metadata, BeanDefinitionRegistry registry,
			ConfigurableListableBeanFactory beanFactory, Environment environment, ResourceLoader resourceLoader) {
		if (ImportBeanDefinitionRegistrar.class.isAssignableFrom(imported)) {
			ImportBeanDefinitionRegistrar registrar = InfrastructureUtils.invokeAwareMethods(
					(ImportBeanDefinitionRegistrar) BeanUtils.instantiateClass(imported), environment, resourceLoader, registry);
			registrar.registerBeanDefinitions(metadata, registry, InfrastructureUtils.getBean(beanFactory, BeanNameGenerator.class));
		}
		else if (ImportSelector.class.isAssignableFrom(imported)) {
			ImportSelector selector = InfrastructureUtils.invokeAwareMethods(
					(ImportSelector) BeanUtils.instantiateClass(imported), environment, resourceLoader, registry);
			for (String name : selector.selectImports(metadata)) {
				apply(ClassUtils.resolveClassName(name, beanFactory.getBeanClassLoader()), metadata, registry, beanFactory,
						environment, resourceLoader);
			}
		}
		else if (beanFactory.getBeanNamesForType(imported, true, false).length == 0) {
			// Other classes are only registered as beans here; Spring also parses an imported
			// class as a configuration class, its @Bean methods included.
			registry.registerBeanDefinition(imported.getName(), new RootBeanDefinition(imported));
		}
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}
}
