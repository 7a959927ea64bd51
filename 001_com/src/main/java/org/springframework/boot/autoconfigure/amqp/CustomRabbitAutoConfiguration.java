/*
 * Nested subclasses of Spring Boot's RabbitAutoConfiguration inner configurations that expose the
 * connection factory, template, admin and messaging template methods as public calls. Most
 * overrides only delegate to the parent. The connection factory creator also copies the template
 * cache settings from IceRabbitProperties onto the publisher connection factory of the factory the
 * parent builds.
 */
package org.springframework.boot.autoconfigure.amqp;

import com.ellerix.component.autoconfigure.rabbit.IceRabbitProperties;

import java.time.Duration;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionNameStrategy;
import org.springframework.amqp.rabbit.core.RabbitMessagingTemplate;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.properties.PropertyMapper;

public class CustomRabbitAutoConfiguration extends RabbitAutoConfiguration {

    public static class CustomRabbitConnectionFactoryCreator extends RabbitConnectionFactoryCreator{

        @Override
        public CachingConnectionFactory rabbitConnectionFactory(RabbitProperties properties,
                ObjectProvider<ConnectionNameStrategy> connectionNameStrategy) throws Exception {
            CachingConnectionFactory cachingConnectionFactory = super.rabbitConnectionFactory(properties,
                    connectionNameStrategy);
            // Only this publisher factory receives the template cache settings; the main factory
            // keeps what the parent applied from the properties.
            ConnectionFactory connectionFactory = cachingConnectionFactory.getPublisherConnectionFactory();
            // With plain RabbitProperties, or a publisher factory of another type, the extra step
            // is skipped and the parent's factory is returned as built.
            if (connectionFactory instanceof CachingConnectionFactory && properties instanceof IceRabbitProperties) {
                IceRabbitProperties.Template template = ((IceRabbitProperties)properties).getTemplate();
                if (template.getCache()!=null) {
                    CachingConnectionFactory publisherConnectionFactory = (CachingConnectionFactory) connectionFactory;
                    PropertyMapper map = PropertyMapper.get();
                    RabbitProperties.Cache.Channel channel = template.getCache().getChannel();
                    // whenNonNull leaves each publisher setting untouched when the matching cache
                    // property is unset.
                    map.from(channel::getSize).whenNonNull().to(publisherConnectionFactory::setChannelCacheSize);
                    // The checkout timeout is set in milliseconds, so a Duration of 2 seconds
                    // becomes 2000.
                    map.from(channel::getCheckoutTimeout).whenNonNull().as(Duration::toMillis)
                            .to(publisherConnectionFactory::setChannelCheckoutTimeout);
                    RabbitProperties.Cache.Connection connection = template.getCache().getConnection();
                    map.from(connection::getMode).whenNonNull().to(publisherConnectionFactory::setCacheMode);
                    map.from(connection::getSize).whenNonNull().to(publisherConnectionFactory::setConnectionCacheSize);
                    // getIfUnique yields null when there is no ConnectionNameStrategy bean or more
                    // than one, and then no strategy is set.
                    map.from(connectionNameStrategy::getIfUnique).whenNonNull()
                            .to(publisherConnectionFactory::setConnectionNameStrategy);
                }
            }
            // Returns the main factory; its publisher factory was changed in place.
            return cachingConnectionFactory;
        }
    }

    public static class CustomRabbitTemplateConfiguration extends RabbitTemplateConfiguration {

        /**
         * Each override in these classes is public and passes its arguments to the parent
         * unchanged.
         */
        @Override
        public RabbitTemplateConfigurer rabbitTemplateConfigurer(RabbitProperties properties,
                ObjectProvider<MessageConverter> messageConverter,
                ObjectProvider<RabbitRetryTemplateCustomizer> retryTemplateCustomizers) {

            return super.rabbitTemplateConfigurer(properties,messageConverter,retryTemplateCustomizers);
        }

        @Override
        public RabbitTemplate rabbitTemplate(RabbitTemplateConfigurer configurer, ConnectionFactory connectionFactory) {
            return super.rabbitTemplate(configurer,connectionFactory);
        }

        @Override
        public AmqpAdmin amqpAdmin(ConnectionFactory connectionFactory) {
            return super.amqpAdmin(connectionFactory);
        }
    }

    public static class CustomMessagingTemplateConfiguration extends MessagingTemplateConfiguration {

        @Override
        public RabbitMessagingTemplate rabbitMessagingTemplate(RabbitTemplate rabbitTemplate) {
            return super.rabbitMessagingTemplate(rabbitTemplate);
        }
    }
}
