/*
 * Adds extra named RabbitMQ connections at bean-definition time, reading them from
 * spring.rabbitmq.multiple. Before adding anything, it marks any single existing connection
 * factory, template, listener container factory or admin as primary. Then, for each enabled entry,
 * it builds those four objects eagerly through the helpers of IceRabbitAutoConfiguration and
 * registers each as a suffixed bean. Finally it publishes them as four name-keyed maps, and it
 * registers its own RabbitMultipleAutoConfiguration seeded with the templates when none is
 * available.
 */
package com.ellerix.component.autoconfigure.rabbit;

import com.ellerix.mq.config.RabbitMultipleAutoConfiguration;
import com.ellerix.mq.config.RabbitMultipleProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionNameStrategy;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.autoconfigure.amqp.CustomRabbitAnnotationDrivenConfiguration;
import org.springframework.boot.autoconfigure.amqp.DirectRabbitListenerContainerFactoryConfigurer;
import org.springframework.boot.autoconfigure.amqp.RabbitProperties;
import org.springframework.boot.autoconfigure.amqp.RabbitRetryTemplateCustomizer;
import org.springframework.boot.autoconfigure.amqp.RabbitTemplateConfigurer;
import org.springframework.boot.autoconfigure.amqp.SimpleRabbitListenerContainerFactoryConfigurer;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.Ordered;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.PriorityOrdered;
import org.springframework.core.ResolvableType;
import org.springframework.core.io.ResourceLoader;

public class IceRabbitBeanDefinitionRegistry
    implements BeanDefinitionRegistryPostProcessor, ApplicationContextAware, ResourceLoaderAware, PriorityOrdered {
    private static final Logger log = LoggerFactory.getLogger(IceRabbitBeanDefinitionRegistry.class);
    /**
     * Set by the container before post-processing; every bean lookup and the environment used for
     * binding go through it.
     */
    private ApplicationContext applicationContext;
    private ResourceLoader resourceLoader;


    /**
     * Needs applicationContext already set. The providers are looked up once and shared by all
     * entries, so every extra connection uses the same optional converter, recoverer, retry
     * customizers and naming strategy.
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // Fetching the configuration bean here creates it during registry post-processing, so its
        // helper instances are ready for the loop below.
        IceRabbitAutoConfiguration rabbitAutoConfiguration = applicationContext.getBean(IceRabbitAutoConfiguration.class);

        ObjectProvider<ConnectionNameStrategy> connectionNameStrategy = applicationContext.getBeanProvider(ConnectionNameStrategy.class);
        ObjectProvider<MessageConverter> messageConverter = applicationContext.getBeanProvider(MessageConverter.class);
        ObjectProvider<MessageRecoverer> messageRecoverer = applicationContext.getBeanProvider(MessageRecoverer.class);
        ObjectProvider<RabbitRetryTemplateCustomizer> retryTemplateCustomizers = applicationContext.getBeanProvider(RabbitRetryTemplateCustomizer.class);

        // 先把原本就有的注册为首选bean
        resolvePrimaryBean(registry);

        // Entries come from both the named map and the mqs list, as merged in getMultipleMap. The
        // maps below hold only enabled entries and, being HashMaps, do not keep configuration
        // order.
        Map<String, IceRabbitProperties> multipleMap = getMultipleMap();
        Map<String, CachingConnectionFactory> connectionFactoryMap = new HashMap<>(multipleMap.size());
        Map<String, RabbitTemplate> rabbitTemplateMap = new HashMap<>(multipleMap.size());
        Map<String, RabbitListenerContainerFactory<?>> rabbitListenerContainerFactoryMap = new HashMap<>(multipleMap.size());
        Map<String, RabbitAdmin> rabbitAdminMap = new HashMap<>(multipleMap.size());
        for (Map.Entry<String, IceRabbitProperties> propEntry : multipleMap.entrySet()) {
            String name = propEntry.getKey();
            IceRabbitProperties prop = propEntry.getValue();
            // A disabled entry gets no beans and is absent from all four maps.
            if (!prop.getEnable()) {
                log.info("RabbitMQ指定连接未启用|{}", name);
                continue;
            }

            // Any failure, including an unknown listener type, stops startup with
            // BeanCreationException; beans registered for earlier entries stay registered.
            try {
                CachingConnectionFactory connectionFactory = rabbitAutoConfiguration.getRabbitConnectionFactoryCreator()
                        .rabbitConnectionFactory(prop, connectionNameStrategy);
                // The instance is built now and the supplier only hands back that same object, so
                // the container never constructs it itself.
                BeanDefinition connectionFactoryBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(CachingConnectionFactory.class, () -> connectionFactory)
                        .getRawBeanDefinition();
                // Bean names take the entry key as suffix: an entry keyed orders yields
                // rabbitConnectionFactory-orders, rabbitTemplate-orders,
                // rabbitListenerContainerFactory-orders and rabbitAdmin-orders.
                registry.registerBeanDefinition("rabbitConnectionFactory-" + name, connectionFactoryBeanDefinition);
                connectionFactoryMap.put(name, connectionFactory);

                // The template is configured from this entry's properties and bound to this
                // entry's connection factory, not the default one.
                RabbitTemplateConfigurer configurer = rabbitAutoConfiguration.getRabbitTemplateConfiguration().rabbitTemplateConfigurer(prop, messageConverter,
                        retryTemplateCustomizers);
                RabbitTemplate rabbitTemplate = rabbitAutoConfiguration.getRabbitTemplateConfiguration().rabbitTemplate(configurer,
                        connectionFactory);
                BeanDefinition rabbitTemplateBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(RabbitTemplate.class, () -> rabbitTemplate)
                        .getRawBeanDefinition();
                registry.registerBeanDefinition("rabbitTemplate-" + name, rabbitTemplateBeanDefinition);
                rabbitTemplateMap.put(name, rabbitTemplate);

                // The listener factory is also built on this entry's connection factory, so
                // listeners using it consume from this entry's broker.
                RabbitListenerContainerFactory<?> rabbitListenerContainerFactory = createRabbitListenerContainerFactory(messageConverter, messageRecoverer,
                        retryTemplateCustomizers, prop, connectionFactory);
                BeanDefinition rabbitListenerContainerFactoryBeanDefinition = BeanDefinitionBuilder
                        .genericBeanDefinition(RabbitListenerContainerFactory.class, () -> rabbitListenerContainerFactory)
                        .getRawBeanDefinition();
                registry.registerBeanDefinition("rabbitListenerContainerFactory-" + name, rabbitListenerContainerFactoryBeanDefinition);
                rabbitListenerContainerFactoryMap.put(name, rabbitListenerContainerFactory);

                // The admin wraps this entry's template, so declarations it makes go to this
                // entry's broker.
                RabbitAdmin rabbitAdmin = new RabbitAdmin(rabbitTemplate);
                BeanDefinition rabbitAdminBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(RabbitAdmin.class, () -> rabbitAdmin)
                        .getRawBeanDefinition();
                registry.registerBeanDefinition("rabbitAdmin-" + name, rabbitAdminBeanDefinition);
                rabbitAdminMap.put(name, rabbitAdmin);


            } catch (Exception e) {
                throw new BeanCreationException("create rabbit multi bean failed.", e);
            }
        }

        // register rabbit multi bean
        BeanDefinition connectionFactoryMapBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(Map.class, () -> connectionFactoryMap)
                .getRawBeanDefinition();
        // The four maps are registered as raw Map beans under fixed names even when empty, so
        // consumers can look up a connection by its configuration key.
        registry.registerBeanDefinition("multiRabbitConnectionFactoryMap", connectionFactoryMapBeanDefinition);

        BeanDefinition rabbitTemplateMapBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(Map.class, () -> rabbitTemplateMap)
                .getRawBeanDefinition();
        registry.registerBeanDefinition("multiRabbitTemplateMap", rabbitTemplateMapBeanDefinition);

        BeanDefinition rabbitListenerContainerFactoryMapMapBeanDefinition = BeanDefinitionBuilder
                .genericBeanDefinition(Map.class, () -> rabbitListenerContainerFactoryMap)
                .getRawBeanDefinition();
        registry.registerBeanDefinition("multiRabbitListenerContainerFactoryMap", rabbitListenerContainerFactoryMapMapBeanDefinition);

        BeanDefinition rabbitAdminMapMapBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(Map.class, () -> rabbitAdminMap)
                .getRawBeanDefinition();
        registry.registerBeanDefinition("multiRabbitAdminMap", rabbitAdminMapMapBeanDefinition);

        // Checked after all entries are built, so the template map is complete when it is copied.
        ObjectProvider<RabbitMultipleAutoConfiguration> rabbitMultipleAutoConfigurationProvider = applicationContext.getBeanProvider(RabbitMultipleAutoConfiguration.class);
        // A local instance is built only when no such bean can be obtained: fresh properties,
        // three null arguments and the templates just created. A failure is logged, not thrown, so
        // startup continues.
        if(null == rabbitMultipleAutoConfigurationProvider.getIfAvailable()){
            try {
                RabbitMultipleProperties rabbitMultipleProperties = new RabbitMultipleProperties();
                RabbitMultipleAutoConfiguration rabbitMultipleAutoConfiguration = new RabbitMultipleAutoConfiguration(
                        rabbitMultipleProperties,
                        null, null, null);
                // Only templates are copied in; connection factories, listener factories and
                // admins are not.
                rabbitMultipleAutoConfiguration.getRabbitTemplateMap().putAll(rabbitTemplateMap);
                BeanDefinition rabbitMultipleAutoConfigurationBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition(RabbitMultipleAutoConfiguration.class,
                        () -> rabbitMultipleAutoConfiguration)
                    .getRawBeanDefinition();
                // Registered under the simple class name, RabbitMultipleAutoConfiguration.
                registry.registerBeanDefinition(RabbitMultipleAutoConfiguration.class.getSimpleName(), rabbitMultipleAutoConfigurationBeanDefinition);

            }catch (Exception e){
                log.warn("模拟初始化RabbitMultipleAutoConfiguration失败", e);
            }
        }
    }

    /**
     * Runs before any suffixed bean exists; afterwards each type would have several candidates and
     * the original one could no longer be singled out by count. Applies only when the registry is
     * a DefaultListableBeanFactory.
     */
    private void resolvePrimaryBean(BeanDefinitionRegistry registry) {
        if(registry instanceof DefaultListableBeanFactory){
            DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) registry;
            resolvePrimaryBean(beanFactory, ConnectionFactory.class);
            resolvePrimaryBean(beanFactory, RabbitTemplate.class);
            resolvePrimaryBean(beanFactory, RabbitListenerContainerFactory.class);
            resolvePrimaryBean(beanFactory, RabbitAdmin.class);
        }
    }

    /**
     * Marks the only definition of the type as primary; with zero or with two or more candidates
     * nothing changes, so an ambiguity already present stays.
     */
    private void resolvePrimaryBean(DefaultListableBeanFactory beanFactory, Class<?> type){
        String[] beanNames = beanFactory.getBeanNamesForType(type);
        if(beanNames != null && beanNames.length == 1){
            BeanDefinition definition = beanFactory.getBeanDefinition(beanNames[0]);
            definition.setPrimary(true);
        }
    }


    /**
     * Nothing to do here; all work happens in the registry phase.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    /**
     * As a PriorityOrdered registry post-processor it runs before the Ordered and unordered ones,
     * but last among other PriorityOrdered ones.
     */
    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Merges two sources: the map under spring.rabbitmq.multiple keyed by entry name, and the list
     * under spring.rabbitmq.multiple.mqs keyed by each item's mqName. A list item overwrites a map
     * entry with the same key; with neither set, the result is an empty map.
     */
    private Map<String, IceRabbitProperties> getMultipleMap() {
        BindResult<Map<String, IceRabbitProperties>> multipleMapBindResult = Binder.get(applicationContext.getEnvironment())
                .bind("spring.rabbitmq.multiple",
                        Bindable.of(ResolvableType.forType(new ParameterizedTypeReference<LinkedHashMap<String, IceRabbitProperties>>() {
                        })));
        // A mutable LinkedHashMap even when unbound, because the putAll below writes into it.
        Map<String, IceRabbitProperties> multipleMap = multipleMapBindResult.orElseGet(LinkedHashMap::new);

        BindResult<List<IceRabbitProperties>> multipleListBindResult = Binder.get(applicationContext.getEnvironment())
                .bind("spring.rabbitmq.multiple.mqs",
                        Bindable.of(ResolvableType.forType(new ParameterizedTypeReference<List<IceRabbitProperties>>() {
                        })));
        // Two list items with the same mqName stop startup with IllegalStateException; for items a
        // and b the result keeps list order a, b.
        Map<String, IceRabbitProperties> multipleListMap = multipleListBindResult.orElseGet(Collections::emptyList).stream()
                .collect(Collectors.toMap(IceRabbitProperties::getMqName, Function.identity(), (older, newer) -> {
                    throw new IllegalStateException(String.format("Duplicate key %s", newer));
                }, LinkedHashMap::new));
        multipleMap.putAll(multipleListMap);
        return multipleMap;
    }

    /**
     * Builds a factory of the kind named by the entry's listener type: SIMPLE gives a simple
     * container factory, DIRECT a direct one, and any other value throws IllegalArgumentException,
     * which the caller turns into BeanCreationException.
     */
    private RabbitListenerContainerFactory<?> createRabbitListenerContainerFactory(ObjectProvider<MessageConverter> messageConverter,
                                                                                   ObjectProvider<MessageRecoverer> messageRecoverer,
                                                                                   ObjectProvider<RabbitRetryTemplateCustomizer> retryTemplateCustomizers,
                                                                                   IceRabbitProperties properties,
                                                                                   ConnectionFactory connectionFactory) {
        // A new annotation-driven configuration per entry, so each factory uses this entry's
        // listener settings with the shared converter, recoverer and retry customizers.
        CustomRabbitAnnotationDrivenConfiguration configuration = new CustomRabbitAnnotationDrivenConfiguration(messageConverter, messageRecoverer,
                retryTemplateCustomizers, properties);
        if (properties.getListener().getType() == RabbitProperties.ContainerType.SIMPLE) {
            SimpleRabbitListenerContainerFactoryConfigurer configurer = configuration.simpleRabbitListenerContainerFactoryConfigurer();
            return configuration.simpleRabbitListenerContainerFactory(configurer, connectionFactory);
        } else if (properties.getListener().getType() == RabbitProperties.ContainerType.DIRECT) {
            DirectRabbitListenerContainerFactoryConfigurer configurer = configuration.directRabbitListenerContainerFactoryConfigurer();
            return configuration.directRabbitListenerContainerFactory(configurer, connectionFactory);
        }
        // unknown container type
        throw new IllegalArgumentException("unknown rabbit listener type {" + properties.getListener().getType() + "}");
    }
    private RabbitMultipleAutoConfiguration createRabbitMultipleAutoConfiguration(){

        return null;
    }

}
