/*
 * Registers JerseyAutoConfiguration's Jackson resource-config customizer, along with a
 * ResourceConfigCustomizer bean named resourceConfigCustomizer that it produces. This requires
 * that Jersey's JacksonFeature can be loaded and that the ConditionService accepts the customizer
 * class. It then runs the JAXB ObjectMapper customizer initializer, which builds on this
 * registration.
 */
package org.springframework.boot.autoconfigure.jersey;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class JerseyAutoConfiguration_JacksonResourceConfigCustomizerInitializer implements ApplicationContextInitializer<GenericApplicationContext> {
	private static final boolean enabled = ClassUtils.isPresent("org.glassfish.jersey.jackson.JacksonFeature", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			// An existing bean of this type short-circuits all registration here, including the
			// nested JAXB step.
			if (conditions.matches(JerseyAutoConfiguration.JacksonResourceConfigCustomizer.class)
					&& context.getBeanFactory().getBeanNamesForType(
							JerseyAutoConfiguration.JacksonResourceConfigCustomizer.class).length == 0) {
				context.registerBean(JerseyAutoConfiguration.JacksonResourceConfigCustomizer.class,
						() -> new JerseyAutoConfiguration.JacksonResourceConfigCustomizer());
				// The supplier fetches an ObjectMapper from the context when it runs, so creating
				// resourceConfigCustomizer fails unless an ObjectMapper bean is available by then.
				context.registerBean("resourceConfigCustomizer", ResourceConfigCustomizer.class,
						() -> context.getBean(JerseyAutoConfiguration.JacksonResourceConfigCustomizer.class).resourceConfigCustomizer(context.getBean(ObjectMapper.class)));
				// The JAXB customizer is attempted only after this customizer has been registered
				// in the same guarded branch.
				new JacksonResourceConfigCustomizer_JaxbObjectMapperCustomizerInitializer().initialize(context);
			}
		}
	}
}
