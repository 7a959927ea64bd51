/*
 * Adds the embedded RSocket server configuration when Reactor's ReactorResourceFactory class is
 * present, the ConditionService matches, and no bean of that configuration type exists. The
 * reactorResourceFactory, rSocketServerFactory and rSocketServerBootstrap beans are each gated by
 * their own two-argument condition. The frame decoder customizer is added every time the
 * configuration is. Each supplier fetches the configuration bean on creation and calls the
 * matching factory method, so dependencies between these beans are resolved lazily.
 */
package org.springframework.boot.autoconfigure.rsocket;

import org.springframework.boot.rsocket.context.RSocketServerBootstrap;
import org.springframework.boot.rsocket.server.RSocketServerCustomizer;
import org.springframework.boot.rsocket.server.RSocketServerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.http.client.reactive.ReactorResourceFactory;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.messaging.rsocket.annotation.support.RSocketMessageHandler;
import org.springframework.util.ClassUtils;

public class RSocketServerAutoConfiguration_EmbeddedServerConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	/**
	 * Evaluated once, when the class is initialized; if the class is absent, initialize registers
	 * nothing.
	 */
	private static final boolean enabled = ClassUtils.isPresent("org.springframework.http.client.reactive.ReactorResourceFactory", null);

	@Override
	public void initialize(GenericApplicationContext context) {
		if (enabled) {
			ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
			if (conditions.matches(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class) 
					&& context.getBeanFactory().getBeanNamesForType(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class).length == 0) {
				context.registerBean(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class, () -> new RSocketServerAutoConfiguration.EmbeddedServerConfiguration());
				// If this check fails, the server factory below still calls getBean for a
				// ReactorResourceFactory when it is created, and that throws unless another
				// registration supplies one.
				if (conditions.matches(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class, ReactorResourceFactory.class)) {
					context.registerBean("reactorResourceFactory", ReactorResourceFactory.class, () -> context.getBean(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class).reactorResourceFactory());
				}
				if (conditions.matches(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class, RSocketServerFactory.class)) {
					// Customizers arrive through a bean provider, so zero or many
					// RSocketServerCustomizer beans are accepted and resolved only when used.
					context.registerBean("rSocketServerFactory", RSocketServerFactory.class, () -> context.getBean(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class).rSocketServerFactory(context.getBean(RSocketProperties.class), context.getBean(ReactorResourceFactory.class), context.getBeanProvider(RSocketServerCustomizer.class)));
				}
				if (conditions.matches(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class, RSocketServerBootstrap.class)) {
					// Both an RSocketServerFactory and an RSocketMessageHandler bean must exist
					// when the bootstrap is created, or getBean throws.
					context.registerBean("rSocketServerBootstrap", RSocketServerBootstrap.class, () -> context.getBean(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class).rSocketServerBootstrap(context.getBean(RSocketServerFactory.class), context.getBean(RSocketMessageHandler.class)));
				}
				// This bean has no per-bean condition, so it exists whenever the configuration
				// does, and it needs an RSocketMessageHandler bean at creation time.
				context.registerBean("frameDecoderRSocketServerCustomizer", RSocketServerCustomizer.class, () -> context.getBean(RSocketServerAutoConfiguration.EmbeddedServerConfiguration.class).frameDecoderRSocketServerCustomizer(context.getBean(RSocketMessageHandler.class)));
			}
		}
	}
}
