/*
 * Shared bean names and configuration prefixes for the multiple RabbitMQ setup. The default names
 * are those of the single-source beans, and each bean name prefix is a default name plus
 * SEPARATOR, to which an identifier is appended; for example BEAN_PREFIX_CONNECTION_FACTORY plus
 * "order" gives "rabbitConnectionFactory-order". The map names label the beans that manage the
 * several connection factories, templates, container factories and admins.
 */
package com.ellerix.component.autoconfigure.rabbit;

/**
 * @Description: 常量汇总表
 */
public interface RabbitConstants {

    /**
     * 配置信息前缀：多数据源
     */
    String MULTIPLE_PROPERTIES_PREFIX = "spring.rabbitmq.multiple";

    /**
     * @deprecated 配置信息前缀：多数据源
     * @see #MULTIPLE_PROPERTIES_PREFIX
     */
    @Deprecated
    String MULTIPLE_PROPERTIES_PREFIX_DEPRECATED = "spring.rabbitmq.multiple.mqs";

    /**
     * 默认RabbitConnectionFactory bean name
     */
    String BEAN_NAME_DEFAULT_CONNECTION_FACTORY = "rabbitConnectionFactory";
    /**
     * 默认RabbitTemplate bean name
     */
    String BEAN_NAME_DEFAULT_RABBIT_TEMPLATE = "rabbitTemplate";
    /**
     * 默认ListenerContainerFactory bean name
     */
    String BEAN_NAME_DEFAULT_LISTENER_CONTAINER_FACTORY = "rabbitListenerContainerFactory";

    /**
     * 默认AMQPAdmin bean name
     */
    String BEAN_NAME_DEFAULT_RABBIT_ADMIN = "rabbitAdmin";
    /**
     * IceRabbitListenerAnnotationBeanPostProcessor checks this name first when picking the default
     * admin, and an existing rabbitAdmin or a primary AmqpAdmin takes its place.
     */
    String BEAN_NAME_DEFAULT_AMQP_ADMIN = "amqpAdmin";

    /**
     * beanName分隔符
     */
    String SEPARATOR = "-";


    /**
     * ConnectionFactory beanName前缀，用法：BEAN_PREFIX_CONNECTION_FACTORY + 标识
     */
    String BEAN_PREFIX_CONNECTION_FACTORY = BEAN_NAME_DEFAULT_CONNECTION_FACTORY + SEPARATOR;
    /**
     * RabbitTemplate beanName前缀
     */
    String BEAN_PREFIX_RABBIT_TEMPLATE = BEAN_NAME_DEFAULT_RABBIT_TEMPLATE + SEPARATOR;
    /**
     * ListenerContainerFactory beanName前缀
     */
    String BEAN_PREFIX_LISTENER_CONTAINER_FACTORY = BEAN_NAME_DEFAULT_LISTENER_CONTAINER_FACTORY + SEPARATOR;
    /**
     * RabbitAdmin beanName前缀
     */
    String BEAN_PREFIX_RABBIT_ADMIN = BEAN_NAME_DEFAULT_RABBIT_ADMIN + SEPARATOR;


    /**
     * 多ConnectionFactory管理bean
     */
    String BEAN_NAME_MULTI_CONNECTION_FACTORY_MAP = "multiRabbitConnectionFactoryMap";
    /**
     * 多RabbitTemplate管理bean
     */
    String BEAN_NAME_MULTI_RABBIT_TEMPLATE_MAP = "multiRabbitTemplateMap";
    /**
     * 多ListenerContainerFactory管理bean
     */
    String BEAN_NAME_MULTI_LISTENER_CONTAINER_FACTORY_MAP = "multiRabbitListenerContainerFactoryMap";
    /**
     * 多amqpAdmin管理bean
     */
    String BEAN_NAME_MULTI_RABBIT_ADMIN_MAP = "multiRabbitAdminMap";

}
