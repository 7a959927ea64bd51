// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.MethodMetadata;
import org.springframework.util.ClassUtils;
import org.springframework.util.MultiValueMap;

/**
 * Evaluates the {@code @Conditional} annotations of a configuration class, or of its bean method
 * for a given bean type, against the context as it stands when an initializer runs.
 */
public class ConditionService {

	private final GenericApplicationContext context;

	private final ConditionContext conditionContext;

	public ConditionService(GenericApplicationContext context) {
		this.context = context;
		this.conditionContext = new ConditionContext() {
			@Override
			public BeanDefinitionRegistry getRegistry() {
				return context;
			}

			@Override
			public ConfigurableListableBeanFactory getBeanFactory() {
				return context.getBeanFactory();
			}

			@Override
			public Environment getEnvironment() {
				return context.getEnvironment();
			}

			@Override
			public ResourceLoader getResourceLoader() {
				return context;
			}

			@Override
			public ClassLoader getClassLoader() {
				return context.getClassLoader();
			}
		};
	}

	/** Whether the class-level conditions of a configuration class hold. */
	public boolean matches(Class<?> type) {
		return matches(metadata(type));
	}

	/** Whether the conditions of the bean method in {@code type} that returns {@code factory} hold. */
	public boolean matches(Class<?> type, Class<?> factory) {
		for (MethodMetadata method : metadata(type).getAnnotatedMethods(Bean.class.getName())) {
			if (method.getReturnTypeName().equals(factory.getName())) {
				return matches(method);
			}
		}
		return true;
	}

	private AnnotationMetadata metadata(Class<?> type) {
		try {
			return InfrastructureUtils.getBean(context.getBeanFactory(), org.springframework.core.type.classreading.MetadataReaderFactory.class)
					.getMetadataReader(type.getName()).getAnnotationMetadata();
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read " + type.getName(), e);
		}
	}

	private boolean matches(AnnotatedTypeMetadata metadata) {
		MultiValueMap<String, Object> attributes = metadata.getAllAnnotationAttributes(Conditional.class.getName(), true);
		if (attributes == null) {
			return true;
		}
		List<Condition> conditions = new ArrayList<>();
		for (Object value : attributes.get("value")) {
			for (String name : (String[]) value) {
				Class<?> conditionClass = ClassUtils.resolveClassName(name, context.getClassLoader());
				conditions.add((Condition) BeanUtils.instantiateClass(conditionClass));
			}
		}
		AnnotationAwareOrderComparator.sort(conditions);
		// Every condition is asked to match, a ConfigurationCondition included whatever its phase;
		// Spring's own ConditionEvaluator applies such a condition only in the phase it names.
		for (Condition condition : conditions) {
			if (!condition.matches(conditionContext, metadata)) {
				return false;
			}
		}
		return true;
	}
}
