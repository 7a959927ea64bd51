/*
 * Extends Spring AMQP's listener annotation post-processor so that each @RabbitListener it
 * processes names an AmqpAdmin, even when its admin attributes are left empty. When the bean
 * factory is set, a default admin bean name is chosen and kept in defaultAmqpAdmin. Each listener
 * then goes through fillAdmin before the parent's processing runs. fillAdmin writes the chosen
 * name into the listener's admin and into the admins of its declared queues, bindings, binding
 * queues and exchanges, by editing the attribute cache of the annotation proxy.
 */
package com.ellerix.component.autoconfigure.rabbit;

import com.ellerix.component.autoconfigure.rabbit.anno.EnableMultipleRabbit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.annotation.RabbitListenerAnnotationBeanPostProcessor;
import org.springframework.amqp.rabbit.listener.MethodRabbitListenerEndpoint;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.util.StringUtils;

@ConditionalOnClass(EnableMultipleRabbit.class)
public class IceRabbitListenerAnnotationBeanPostProcessor extends RabbitListenerAnnotationBeanPostProcessor {

    /**
     * Bean name of the admin used when a listener names none; setBeanFactory sets it and throws if
     * it stays blank.
     */
    private String defaultAmqpAdmin;

    @Override
    protected void processListener(MethodRabbitListenerEndpoint endpoint, RabbitListener rabbitListener, Object bean, Object adminTarget, String beanName) {
        //扩展代码（处理动态admin）
        fillAdmin(rabbitListener);
        // Runs after fillAdmin so the parent works with annotation attributes that are already
        // filled.
        super.processListener(endpoint, rabbitListener, bean, adminTarget, beanName);
    }

    /**
     * Empty admin attributes are replaced and set ones are kept; any failure while writing,
     * including reflection errors, is rethrown wrapped in a RuntimeException.
     */
    public void fillAdmin(RabbitListener rabbitListener) {
        try {
            String admin = rabbitListener.admin();
            if (!StringUtils.hasText(admin)) {
                //RabbitListener的admin属性为空 则使用 默认的AMQPAdmin名
                admin = this.defaultAmqpAdmin;
                if (StringUtils.hasText(admin)) {
                    //不为空则替换
                    setAnnoValue(rabbitListener, "admin", admin);
                }
            }
            // This is still blank only when the default is blank too, for instance if called
            // before setBeanFactory; then nothing is filled.
            if (!StringUtils.hasText(admin)) {
                return;
            }

            Queue[] queues = rabbitListener.queuesToDeclare();
            for (int i = 0; i < queues.length; i++) {
                Queue queue = queues[i];
                String[] admins = queue.admins();
                // An admins array counts as unset when it is null, empty or has a blank first
                // entry, so {""} and {"", "other"} are both replaced by {admin}, because only the
                // first entry is checked.
                if (admins == null || admins.length == 0 || !StringUtils.hasText(admins[0])) {
                    setAnnoValue(queue, "admins", new String[]{admin});
                }
            }

            QueueBinding[] bindings = rabbitListener.bindings();
            for (int i = 0; i < bindings.length; i++) {
                QueueBinding binding = bindings[i];
                String[] admins = binding.admins();
                // Each binding is filled at three levels, the binding itself, its queue and its
                // exchange, with the same unset test.
                if (admins == null || admins.length == 0 || !StringUtils.hasText(admins[0])) {
                    setAnnoValue(binding, "admins", new String[]{admin});
                }

                Queue queue = binding.value();
                admins = queue.admins();
                if (admins == null || admins.length == 0 || !StringUtils.hasText(admins[0])) {
                    setAnnoValue(queue, "admins", new String[]{admin});
                }

                Exchange exchange = binding.exchange();
                admins = exchange.admins();
                if (admins == null || admins.length == 0 || !StringUtils.hasText(admins[0])) {
                    setAnnoValue(exchange, "admins", new String[]{admin});
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Works only on annotations that are Spring synthesized proxies and throws for any other
     * handler; it writes into the handler's private valueCache map, relying on the handler
     * answering later attribute calls on the same annotation instance from that map.
     */
    private void setAnnoValue(Annotation anno, String fieldName, Object fieldValue) throws Exception {
        InvocationHandler handler = Proxy.getInvocationHandler(anno);
        if (!"org.springframework.core.annotation.SynthesizedMergedAnnotationInvocationHandler".equals(handler.getClass().getName())) {
            throw new RuntimeException("不支持的注解方式");
        }
        Field field = handler.getClass().getDeclaredField("valueCache");
        field.setAccessible(true);
        Map<Object, Object> map = (Map<Object, Object>) field.get(handler);
        map.put(fieldName, fieldValue);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        super.setBeanFactory(beanFactory);
        // Candidates are checked in rising precedence, amqpAdmin, then rabbitAdmin, then a primary
        // AmqpAdmin definition, and each later match overwrites the earlier; with rabbitAdmin
        // present and a primary admin named primaryAdmin, primaryAdmin wins.
        if (beanFactory.containsBean(RabbitConstants.BEAN_NAME_DEFAULT_AMQP_ADMIN)
                && beanFactory.isTypeMatch(RabbitConstants.BEAN_NAME_DEFAULT_AMQP_ADMIN, AmqpAdmin.class)) {
            this.defaultAmqpAdmin = RabbitConstants.BEAN_NAME_DEFAULT_AMQP_ADMIN;
        }
        //兼容 spring-boot-starter-amqp 原单数据源
        if (beanFactory.containsBean(RabbitConstants.BEAN_NAME_DEFAULT_RABBIT_ADMIN)
                && beanFactory.isTypeMatch(RabbitConstants.BEAN_NAME_DEFAULT_RABBIT_ADMIN, AmqpAdmin.class)) {
            this.defaultAmqpAdmin = RabbitConstants.BEAN_NAME_DEFAULT_RABBIT_ADMIN;
        }

        //存在多AMQPAdmin 主动查找默认@Primary
        if (beanFactory instanceof DefaultListableBeanFactory) {
            DefaultListableBeanFactory dfb = (DefaultListableBeanFactory) beanFactory;
            // The loop stops at the first primary definition, in the order getBeanNamesForType
            // returns the names.
            String[] beanNames = dfb.getBeanNamesForType(AmqpAdmin.class);
            for (int i = 0; i < beanNames.length; i++) {
                String beanName = beanNames[i];
                BeanDefinition definition = dfb.getBeanDefinition(beanName);
                if (definition.isPrimary()) {
                    this.defaultAmqpAdmin = beanName;
                    break;
                }
            }
        }
        if (!StringUtils.hasText(this.defaultAmqpAdmin)) {
            throw new RuntimeException("找不到默认AmqpAdmin");
        }
    }
}
