/*
 * Checks how fillAdmin fills the blank admin settings of a @RabbitListener: the listener's own
 * admin, and the admins of its declared queues, bindings, binding queues and exchanges. Blanks
 * take the listener's admin, or the default admin the processor picks from the bean factory when
 * that is empty too. Admins already given are kept. The picking order and the failure when there
 * is no admin at all are checked on bare bean definitions.
 */
package com.ellerix.component.autoconfigure.rabbit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.annotation.MergedAnnotations;

class IceRabbitListenerAnnotationBeanPostProcessorTest {

    @RabbitListener(queuesToDeclare = @Queue("q"), bindings = @QueueBinding(value = @Queue("b"), exchange = @Exchange("x"), key = "k"))
    void withoutAdmin() {
    }

    @RabbitListener(admin = "own", queuesToDeclare = { @Queue(value = "kept", admins = "other"), @Queue("filled") })
    void withAdmin() {
    }

    /**
     * Synthesizes the annotation on the named method of this class; fillAdmin changes the values
     * this instance reports, so the checks read it after the call.
     */
    private static RabbitListener listener(String method) throws NoSuchMethodException {
        return MergedAnnotations.from(IceRabbitListenerAnnotationBeanPostProcessorTest.class.getDeclaredMethod(method))
                .get(RabbitListener.class).synthesize();
    }

    private static IceRabbitListenerAnnotationBeanPostProcessor processor(String... adminNames) {
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        for (String name : adminNames) {
            // A name starting with amqp registers an AmqpAdmin definition and any other name a
            // RabbitAdmin one; a name ending in primary is marked primary.
            RootBeanDefinition definition = new RootBeanDefinition(name.startsWith("amqp") ? AmqpAdmin.class : RabbitAdmin.class);
            definition.setPrimary(name.endsWith("primary"));
            beanFactory.registerBeanDefinition(name, definition);
        }
        IceRabbitListenerAnnotationBeanPostProcessor processor = new IceRabbitListenerAnnotationBeanPostProcessor();
        // The default admin is looked up once the bean factory is set, which is why processor()
        // with no names already throws.
        processor.setBeanFactory(beanFactory);
        return processor;
    }

    @Test
    void emptyAdminsGetTheListenersOrTheDefaultAdmin() throws Exception {
        RabbitListener without = listener("withoutAdmin");
        processor("amqpAdmin").fillAdmin(without);
        assertThat(without.admin()).isEqualTo("amqpAdmin");
        assertThat(without.queuesToDeclare()[0].admins()).containsExactly("amqpAdmin");
        QueueBinding binding = without.bindings()[0];
        assertThat(binding.admins()).containsExactly("amqpAdmin");
        assertThat(binding.value().admins()).containsExactly("amqpAdmin");
        assertThat(binding.exchange().admins()).containsExactly("amqpAdmin");

        RabbitListener with = listener("withAdmin");
        processor("amqpAdmin").fillAdmin(with);
        // The listener's own admin wins: queue kept keeps other, and only the empty queue filled
        // takes own.
        assertThat(with.admin()).isEqualTo("own");
        assertThat(with.queuesToDeclare()[0].admins()).containsExactly("other");
        assertThat(with.queuesToDeclare()[1].admins()).containsExactly("own");
    }

    @Test
    void thePrimaryAdminWinsOverRabbitAdminOverAmqpAdminAndOneIsRequired() throws Exception {
        RabbitListener first = listener("withoutAdmin");
        // Neither definition is primary, so the RabbitAdmin beats the plain AmqpAdmin.
        processor("amqpAdmin", "rabbitAdmin").fillAdmin(first);
        assertThat(first.admin()).isEqualTo("rabbitAdmin");

        RabbitListener second = listener("withoutAdmin");
        processor("amqpAdmin", "rabbitAdmin", "rabbitAdmin-primary").fillAdmin(second);
        assertThat(second.admin()).isEqualTo("rabbitAdmin-primary");

        assertThatThrownBy(() -> processor()).hasMessage("找不到默认AmqpAdmin");
    }
}
