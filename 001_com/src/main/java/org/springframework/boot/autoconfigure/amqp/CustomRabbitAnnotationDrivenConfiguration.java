/*
 * Subclass of Spring Boot's RabbitAnnotationDrivenConfiguration whose overrides widen the
 * configurer and container factory methods to public and delegate to the parent unchanged.
 * Declaring it in the parent's package gives it access to the parent's package-level members.
 */
package org.springframework.boot.autoconfigure.amqp;

import org.springframework.amqp.rabbit.config.DirectRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.ObjectProvider;

/**
 * 继承 {@link RabbitAnnotationDrivenConfiguration}，不带 @Configuration，并将父类方法公开为 {@code public}，
 * 使各个方法可以在外部调用
 */
public class CustomRabbitAnnotationDrivenConfiguration extends RabbitAnnotationDrivenConfiguration  {


    /**
     * The RabbitProperties passed here are the ones the parent reads when building configurers, so
     * separate instances can serve separate property sets.
     */
    public CustomRabbitAnnotationDrivenConfiguration(ObjectProvider<MessageConverter> messageConverter,
            ObjectProvider<MessageRecoverer> messageRecoverer,
            ObjectProvider<RabbitRetryTemplateCustomizer> retryTemplateCustomizers, RabbitProperties properties) {
        super(messageConverter, messageRecoverer, retryTemplateCustomizers, properties);
    }

    //改为public
    @Override
    public SimpleRabbitListenerContainerFactoryConfigurer simpleRabbitListenerContainerFactoryConfigurer() {
        return super.simpleRabbitListenerContainerFactoryConfigurer();
    }

    //改为public
    @Override
    public SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory(
            SimpleRabbitListenerContainerFactoryConfigurer configurer,
            ConnectionFactory connectionFactory) {

        // Callers pass a configurer from the matching configurer method plus the ConnectionFactory
        // to bind; the parent applies that configurer's settings to the new factory.
        return super.simpleRabbitListenerContainerFactory(configurer, connectionFactory);
    }

    //改为public
    @Override
    public DirectRabbitListenerContainerFactoryConfigurer directRabbitListenerContainerFactoryConfigurer() {
        return super.directRabbitListenerContainerFactoryConfigurer();
    }

    //改为public
    @Override
    public DirectRabbitListenerContainerFactory directRabbitListenerContainerFactory(DirectRabbitListenerContainerFactoryConfigurer configurer, ConnectionFactory connectionFactory) {
        return super.directRabbitListenerContainerFactory(configurer, connectionFactory);
    }
}
