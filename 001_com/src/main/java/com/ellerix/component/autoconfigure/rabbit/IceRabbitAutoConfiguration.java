/*
 * Sets up the default RabbitMQ connection from spring.rabbitmq and installs a custom listener
 * annotation processor. It also imports the registry post-processor that adds named extra
 * connections. The helper configuration objects held in fields are created with new rather than as
 * beans. The post-processor fetches this bean and reuses those helpers through the getters, so the
 * default connection and the extra connections are built along the same path.
 */
package com.ellerix.component.autoconfigure.rabbit;

import org.springframework.amqp.rabbit.annotation.RabbitBootstrapConfiguration;
import org.springframework.amqp.rabbit.annotation.RabbitListenerAnnotationBeanPostProcessor;
import org.springframework.amqp.rabbit.config.RabbitListenerConfigUtils;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionNameStrategy;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.amqp.CustomRabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

@AutoConfigureBefore(RabbitBootstrapConfiguration.class)
@Import({RabbitBootstrapConfiguration.class, IceRabbitBeanDefinitionRegistry.class})
public class IceRabbitAutoConfiguration {

    private final CustomRabbitAutoConfiguration rabbitAutoConfiguration = new CustomRabbitAutoConfiguration();

    // Plain instances rather than container beans, called directly as factories both for the
    // default connection here and for the extra ones built by the registry.
    private final CustomRabbitAutoConfiguration.CustomRabbitConnectionFactoryCreator rabbitConnectionFactoryCreator = new CustomRabbitAutoConfiguration.CustomRabbitConnectionFactoryCreator();
    private final CustomRabbitAutoConfiguration.CustomRabbitTemplateConfiguration rabbitTemplateConfiguration = new CustomRabbitAutoConfiguration.CustomRabbitTemplateConfiguration();

    private final CustomRabbitAutoConfiguration.CustomMessagingTemplateConfiguration messagingTemplateConfiguration = new CustomRabbitAutoConfiguration.CustomMessagingTemplateConfiguration();

    // Marked primary so injection by this type resolves here; bound from the spring.rabbitmq
    // prefix.
    @Bean
    @Primary
    @ConfigurationProperties(
        prefix = "spring.rabbitmq"
    )
    public IceRabbitProperties rabbitProperties() {
        return new IceRabbitProperties();
    }

    // Backs off when a CachingConnectionFactory bean already exists; marked primary so unqualified
    // injection picks it over the per-name factories the registry adds.
    @Primary
    @ConditionalOnMissingBean
    @Bean("rabbitConnectionFactory")
    public CachingConnectionFactory rabbitConnectionFactory(IceRabbitProperties properties,
                                                            ObjectProvider<ConnectionNameStrategy> connectionNameStrategy) throws Exception {
        return rabbitConnectionFactoryCreator.rabbitConnectionFactory(properties, connectionNameStrategy);
    }

    // Registered under the fixed processor bean name from RabbitListenerConfigUtils so the custom
    // subclass takes that slot for listener annotation handling.
    @Primary
    @Bean(name = RabbitListenerConfigUtils.RABBIT_LISTENER_ANNOTATION_PROCESSOR_BEAN_NAME)
    public RabbitListenerAnnotationBeanPostProcessor rabbitListenerAnnotationBeanPostProcessor() {
        return new IceRabbitListenerAnnotationBeanPostProcessor();
    }

    public CustomRabbitAutoConfiguration getRabbitAutoConfiguration() {
        return rabbitAutoConfiguration;
    }

    public CustomRabbitAutoConfiguration.CustomRabbitConnectionFactoryCreator getRabbitConnectionFactoryCreator() {
        return rabbitConnectionFactoryCreator;
    }

    public CustomRabbitAutoConfiguration.CustomRabbitTemplateConfiguration getRabbitTemplateConfiguration() {
        return rabbitTemplateConfiguration;
    }

    public CustomRabbitAutoConfiguration.CustomMessagingTemplateConfiguration getMessagingTemplateConfiguration() {
        return messagingTemplateConfiguration;
    }
}
