/*
 * Registers the JAXB ObjectMapper customizer nested inside JerseyAutoConfiguration's Jackson
 * customizer. It requires that both the Jackson JAXB module's JaxbAnnotationIntrospector and the
 * javax.xml.bind XmlElement annotation can be loaded, and that the ConditionService accepts the
 * class. The Jackson resource-config customizer initializer calls this one, so it runs only after
 * that customizer has been registered.
 */
package org.springframework.boot.autoconfigure.jersey;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class JacksonResourceConfigCustomizer_JaxbObjectMapperCustomizerInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	/**
	 * Both classes must be present. The && skips the second lookup when the first class is
	 * missing.
	 */
	private static final boolean enabled =
			ClassUtils.isPresent("com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector", null)
					&& ClassUtils.isPresent("javax.xml.bind.annotation.XmlElement", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// The customizer is registered only if no bean of its type exists yet.
			if (conditions.matches(JerseyAutoConfiguration.JacksonResourceConfigCustomizer.JaxbObjectMapperCustomizer.class)
					&& context.getBeanFactory().getBeanNamesForType(
							JerseyAutoConfiguration.JacksonResourceConfigCustomizer.JaxbObjectMapperCustomizer.class).length == 0) {
				context.registerBean(JerseyAutoConfiguration.JacksonResourceConfigCustomizer.JaxbObjectMapperCustomizer.class,
						() -> new JerseyAutoConfiguration.JacksonResourceConfigCustomizer.JaxbObjectMapperCustomizer());
			}
		}
	}
}
