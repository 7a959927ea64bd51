/*
 * Registers WebSocketMessagingAutoConfiguration in a GenericApplicationContext through code, then
 * passes the same context to the nested message converter initializer. This happens only when the
 * message broker configurer type is loadable and the condition service accepts the class.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketMessagingAutoConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Evaluated once, when the class is initialized; passing a null class loader makes isPresent
     * use the default one.
     */
    private static final boolean enabled = ClassUtils.isPresent("org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            // The bean-name check stops a second run, or an existing bean of this type, from
            // registering a duplicate and rerunning the nested initializer.
            if (conditions.matches(WebSocketMessagingAutoConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketMessagingAutoConfiguration.class).length == 0) {
                context.registerBean(WebSocketMessagingAutoConfiguration.class, () -> new WebSocketMessagingAutoConfiguration());
                new WebSocketMessagingAutoConfiguration_WebSocketMessageConverterConfigurationInitializer().initialize(context);
            }
        }
    }
}
