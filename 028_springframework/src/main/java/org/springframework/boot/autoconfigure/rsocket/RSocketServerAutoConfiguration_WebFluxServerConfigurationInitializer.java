/*
 * Adds the WebFlux RSocket server configuration when the ConditionService matches it and no bean
 * of its type exists. The websocket route provider is added only if its own per-bean condition
 * also matches. That provider is built lazily from the configuration bean, RSocketProperties, an
 * RSocketMessageHandler and a provider of RSocketServerCustomizer beans.
 */
package org.springframework.boot.autoconfigure.rsocket;

import org.springframework.boot.rsocket.server.RSocketServerCustomizer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.messaging.rsocket.annotation.support.RSocketMessageHandler;

public class RSocketServerAutoConfiguration_WebFluxServerConfigurationInitializer
		implements ApplicationContextInitializer<GenericApplicationContext> {

	@Override
	public void initialize(GenericApplicationContext context) {
		ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
		// The existing-bean check turns a repeated initialize call into a no-op instead of a
		// duplicate registration.
		if (conditions.matches(RSocketServerAutoConfiguration.WebFluxServerConfiguration.class) 
				&& context.getBeanFactory().getBeanNamesForType(RSocketServerAutoConfiguration.WebFluxServerConfiguration.class).length == 0) {
			context.registerBean(RSocketServerAutoConfiguration.WebFluxServerConfiguration.class, () -> new RSocketServerAutoConfiguration.WebFluxServerConfiguration());
			// The two-argument form tests the conditions for one bean of the configuration; when
			// it fails, only the configuration bean itself is registered.
			if (conditions.matches(RSocketServerAutoConfiguration.WebFluxServerConfiguration.class, RSocketWebSocketNettyRouteProvider.class)) {
				context.registerBean("rSocketWebsocketRouteProvider", RSocketWebSocketNettyRouteProvider.class, () -> context.getBean(RSocketServerAutoConfiguration.WebFluxServerConfiguration.class).rSocketWebsocketRouteProvider(context.getBean(RSocketProperties.class), context.getBean(RSocketMessageHandler.class), context.getBeanProvider(RSocketServerCustomizer.class)));
			}
		}
	}
}
