/*
 * Registers the Jetty WebSocket configuration when Jetty's JSR-356 container initializer is
 * loadable and the condition service accepts it. If the condition service also accepts the
 * customizer factory method, it adds a customizer bean. The servlet WebSocket initializer runs it
 * only after registering the outer configuration.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketServletAutoConfiguration_JettyWebSocketConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Evaluated once, when the class is initialized; false means this initializer registers
     * nothing.
     */
    private static final boolean enabled = ClassUtils.isPresent("org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            if (conditions.matches(WebSocketServletAutoConfiguration.JettyWebSocketConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketServletAutoConfiguration.JettyWebSocketConfiguration.class).length == 0) {
                context.registerBean(WebSocketServletAutoConfiguration.JettyWebSocketConfiguration.class, () -> new WebSocketServletAutoConfiguration.JettyWebSocketConfiguration());
                // This two-argument check tests the customizer bean's own conditions inside the
                // configuration class, apart from the class-level check above.
                if (conditions.matches(WebSocketServletAutoConfiguration.JettyWebSocketConfiguration.class, JettyWebSocketServletWebServerCustomizer.class)) {
                    // At creation time the supplier fetches the registered configuration bean and
                    // calls its factory method; the Tomcat and Undertow initializers use this same
                    // bean name.
                    context.registerBean("websocketServletWebServerCustomizer", JettyWebSocketServletWebServerCustomizer.class, () -> context.getBean(WebSocketServletAutoConfiguration.JettyWebSocketConfiguration.class).websocketServletWebServerCustomizer());

                }
            }
        }
    }
}
