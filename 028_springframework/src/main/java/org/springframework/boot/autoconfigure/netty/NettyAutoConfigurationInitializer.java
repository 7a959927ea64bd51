/*
 * Adds NettyAutoConfiguration when Netty's runtime class is present, the ConditionService matches,
 * and no bean of that type exists. It also registers the configuration properties binding
 * post-processor and, if none is defined, a default NettyProperties bean for the configuration's
 * constructor.
 */
package org.springframework.boot.autoconfigure.netty;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class NettyAutoConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	private static final boolean enabled = ClassUtils.isPresent("io.netty.util.NettyRuntime", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(NettyAutoConfiguration.class) 
					&& context.getBeanFactory().getBeanNamesForType(NettyAutoConfiguration.class).length == 0) {
				// The constructor argument is fetched when the bean is created, so it still works
				// that NettyProperties is registered after this line.
				context.registerBean(NettyAutoConfiguration.class, () -> new NettyAutoConfiguration(context.getBean(NettyProperties.class)));
				ConfigurationPropertiesBindingPostProcessor.register(context);
				// A NettyProperties bean that is already defined is kept rather than replaced by
				// the default one.
				if (context.getBeanFactory().getBeanNamesForType(NettyProperties.class).length == 0) {
					context.registerBean(NettyProperties.class, () -> new NettyProperties());
				}
			}
		}
	}
}
