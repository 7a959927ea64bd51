/*
 * Registers the Tomcat WebSocket configuration when both the embedded Tomcat class and Tomcat's
 * WebSocket container initializer are loadable and the condition service accepts it. If the
 * condition service also accepts the customizer factory method, it adds a customizer bean. The
 * servlet WebSocket initializer runs it only after registering the outer configuration.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketServletAutoConfiguration_TomcatWebSocketConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Both classes must be loadable; evaluated once, when the class is initialized.
     */
    private static final boolean enabled = ClassUtils.isPresent("org.apache.catalina.startup.Tomcat", null) && ClassUtils.isPresent("org.apache.tomcat.websocket.server.WsSci", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            // If a bean of this type is already registered, the configuration and its customizer
            // are both skipped.
            if (conditions.matches(WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration.class).length == 0) {
                context.registerBean(WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration.class, () -> new WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration());
                // The two-argument check tests the customizer bean's own conditions inside the
                // configuration class, apart from the class-level check.
                if (conditions.matches(WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration.class, TomcatWebSocketServletWebServerCustomizer.class)) {
                    // The supplier resolves the configuration bean only when the customizer is
                    // created, then calls its factory method; the Jetty and Undertow initializers
                    // use the same bean name.
                    context.registerBean("websocketServletWebServerCustomizer", TomcatWebSocketServletWebServerCustomizer.class, () -> context.getBean(WebSocketServletAutoConfiguration.TomcatWebSocketConfiguration.class).websocketServletWebServerCustomizer());

                }
            }
        }
    }
}
