package fr.solmedex.agent;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.annotation.ContextAnnotationAutowireCandidateResolver;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * {@link ApplicationContextInitializer} for use with {@link NativeAgentApplication}.
 */
@Generated
public class NativeAgentApplication__ApplicationContextInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext applicationContext) {
		DefaultListableBeanFactory beanFactory = applicationContext.getDefaultListableBeanFactory();
		beanFactory.setAutowireCandidateResolver(new ContextAnnotationAutowireCandidateResolver());
		beanFactory.setDependencyComparator(AnnotationAwareOrderComparator.INSTANCE);
		new NativeAgentApplication__BeanFactoryRegistrations().registerBeanDefinitions(beanFactory);
		new NativeAgentApplication__BeanFactoryRegistrations().registerAliases(beanFactory);
	}
}
