package com.ellerix.mq.config;

/**
 * Settings holder of the earlier multi-connection configuration. The connections themselves are
 * now bound per name by {@code IceRabbitBeanDefinitionRegistry} from spring.rabbitmq.multiple.
 */
public class RabbitMultipleProperties {
}
