package fr.solmedex.agent.configuration;

import org.springframework.aot.generate.Generated;
import org.springframework.beans.factory.aot.AutowiredFieldValueResolver;
import org.springframework.beans.factory.support.RegisteredBean;

/**
 * Autowiring for {@link ContextClosedHandler}.
 */
@Generated
public class ContextClosedHandler__Autowiring {
	public static ContextClosedHandler apply(RegisteredBean registeredBean, ContextClosedHandler instance) {
		instance.scheduler = AutowiredFieldValueResolver.forRequiredField("scheduler").resolve(registeredBean);
		instance.systrayManager = AutowiredFieldValueResolver.forRequiredField("systrayManager").resolve(registeredBean);
		return instance;
	}
}
