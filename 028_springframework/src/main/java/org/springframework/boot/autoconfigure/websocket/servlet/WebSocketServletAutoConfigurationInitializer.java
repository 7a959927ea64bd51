/*
 * Registers WebSocketServletAutoConfiguration when the servlet API and the WebSocket
 * ServerContainer are loadable and the condition service accepts it. It then runs the Undertow,
 * Jetty and Tomcat initializers in that order. Each of those repeats its own classpath and
 * condition checks, so any of them may register nothing.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketServletAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Both classes must be loadable; evaluated once, when the class is initialized.
     */
    private static final boolean enabled = ClassUtils.isPresent("javax.servlet.Servlet", null) && ClassUtils.isPresent("javax.websocket.server.ServerContainer", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            // When a bean of this type already exists, nothing registers and the three
            // server-specific initializers below are skipped as well.
            if (conditions.matches(WebSocketServletAutoConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketServletAutoConfiguration.class).length == 0) {
                context.registerBean(WebSocketServletAutoConfiguration.class, () -> new WebSocketServletAutoConfiguration());
                new WebSocketServletAutoConfiguration_UndertowWebSocketConfigurationInitializer().initialize(context);
                new WebSocketServletAutoConfiguration_JettyWebSocketConfigurationInitializer().initialize(context);
                new WebSocketServletAutoConfiguration_TomcatWebSocketConfigurationInitializer().initialize(context);
            }
        }
    }
}
