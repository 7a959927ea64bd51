package com.ellerix.mq.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.amqp.rabbit.connection.ConnectionNameStrategy;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.amqp.RabbitRetryTemplateCustomizer;

/**
 * The earlier multi-connection configuration, kept as a bean for code that still looks up its
 * name-keyed template map; {@code @EnableMultipleRabbit} excludes it as an auto-configuration and
 * fills the map with the templates it registers.
 */
public class RabbitMultipleAutoConfiguration {

    private final RabbitMultipleProperties properties;

    private final Map<String, RabbitTemplate> rabbitTemplateMap = new LinkedHashMap<>();

    public RabbitMultipleAutoConfiguration(RabbitMultipleProperties properties,
            ObjectProvider<ConnectionNameStrategy> connectionNameStrategy,
            ObjectProvider<MessageConverter> messageConverter,
            ObjectProvider<RabbitRetryTemplateCustomizer> retryTemplateCustomizers) {
        this.properties = properties;
    }

    public Map<String, RabbitTemplate> getRabbitTemplateMap() {
        return rabbitTemplateMap;
    }
}
