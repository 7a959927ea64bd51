/*
 * Registers the Undertow WebSocket configuration when Undertow's JSR-356 bootstrap class is
 * loadable and the condition service accepts it. If the condition service also accepts the
 * customizer factory method, it adds a customizer bean. The servlet WebSocket initializer runs it
 * first of the three server initializers.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketServletAutoConfiguration_UndertowWebSocketConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Evaluated once, when the class is initialized; false means this initializer registers
     * nothing.
     */
    private static final boolean enabled = ClassUtils.isPresent("io.undertow.websockets.jsr.Bootstrap", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            // If a bean of this type already exists, neither the configuration nor its customizer
            // is registered again.
            if (conditions.matches(WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration.class).length == 0) {
                context.registerBean(WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration.class, () -> new WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration());
                // The two-argument check tests the customizer bean's own conditions inside the
                // configuration class, apart from the class-level check.
                if (conditions.matches(WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration.class, UndertowWebSocketServletWebServerCustomizer.class)) {
                    // At creation time the supplier fetches the configuration bean and calls its
                    // factory method; the Jetty and Tomcat initializers use the same bean name.
                    context.registerBean("websocketServletWebServerCustomizer", UndertowWebSocketServletWebServerCustomizer.class, () -> context.getBean(WebSocketServletAutoConfiguration.UndertowWebSocketConfiguration.class).websocketServletWebServerCustomizer());

                }
            }
        }
    }
}
