/*
 * Registers the nested WebSocketMessageConverterConfiguration and a
 * LazyInitializationExcludeFilter bean. It needs Jackson's ObjectMapper and the message broker
 * configuration class to be loadable, and the condition service must accept the nested class. The
 * outer messaging initializer runs it only after registering its own configuration. It does
 * nothing when a bean of the nested type already exists.
 */
package org.springframework.boot.autoconfigure.websocket.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.LazyInitializationExcludeFilter;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.init.func.ConditionService;
import org.springframework.init.func.InfrastructureUtils;
import org.springframework.util.ClassUtils;

public class WebSocketMessagingAutoConfiguration_WebSocketMessageConverterConfigurationInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

    /**
     * Both classes must be loadable for anything to register; the check runs once, when the class
     * is initialized.
     */
    private static final boolean enabled = ClassUtils.isPresent("com.fasterxml.jackson.databind.ObjectMapper", null) && ClassUtils.isPresent("org.springframework.messaging.simp.config.AbstractMessageBrokerConfiguration", null);
    @Override
    public void initialize(GenericApplicationContext context) {
        if (enabled) {
            ConditionService conditions = InfrastructureUtils.getBean(context.getBeanFactory(), ConditionService.class);
            if (conditions.matches(WebSocketMessagingAutoConfiguration.WebSocketMessageConverterConfiguration.class)
                    && context.getBeanFactory().getBeanNamesForType(WebSocketMessagingAutoConfiguration.WebSocketMessageConverterConfiguration.class).length == 0) {
                // The supplier looks up ObjectMapper only when this bean is created, so an
                // ObjectMapper bean must exist by then, not at registration time.
                context.registerBean(WebSocketMessagingAutoConfiguration.WebSocketMessageConverterConfiguration.class, () -> new WebSocketMessagingAutoConfiguration.WebSocketMessageConverterConfiguration(context.getBean(ObjectMapper.class)));
                // The filter comes from a static factory method, so building it needs no instance
                // of the configuration class.
                context.registerBean("eagerStompWebSocketHandlerMapping", LazyInitializationExcludeFilter.class, () -> WebSocketMessagingAutoConfiguration.WebSocketMessageConverterConfiguration.eagerStompWebSocketHandlerMapping());
            }
        }
    }
}
