/*
 * Runs the example application against a live broker and checks four things: route resolution with
 * generic types, the relay from connection first to connection second, which named connections get
 * beans, and which admin declares a listener queue. The properties disable the connection named
 * off and add one from the mqs list named listed, so the bean checks see both effects.
 */
package com.ellerix.example;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.component.autoconfigure.dispatch.DispatchHandlerResolver;
import com.ellerix.mq.config.RabbitMultipleAutoConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/** Needs the RabbitMQ broker on localhost:5672 with vhost example-second (see the README). */
@SpringBootTest(classes = ExampleApplication.class, properties = {
        "spring.rabbitmq.multiple.off.enable=false",
        "spring.rabbitmq.multiple.mqs[0].mq-name=listed" })
class ExampleApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private DispatchHandlerResolver resolver;

    @Autowired
    private Relay relay;

    @Autowired
    @Qualifier("rabbitTemplate-first")
    private RabbitTemplate first;

    @Test
    void resolvesTheHandlerOfARouteWithItsGenericTypes() {
        // The handler of route count is WordCountHandler, so two words give 2, and its generic
        // types come from Command<List<String>, Integer>. Unknown routes and unknown groups both
        // give null.
        Command<List<String>, Integer> handler = resolver.resolve("default", "count");
        assertThat(handler.handle(Arrays.asList("a", "b"))).isEqualTo(2);
        assertThat(handler.getGenericFirstParamType().getTypeName()).isEqualTo("java.util.List<java.lang.String>");
        assertThat(handler.getGenericReturnType()).isEqualTo(Integer.class);
        assertThat(resolver.<Object>resolve("default", "missing")).isNull();
        assertThat(resolver.<Object>resolve("other", "count")).isNull();
    }

    @Test
    void aCommandSentThroughFirstComesOutOfSecond() throws InterruptedException {
        first.convertAndSend(Relay.IN, "count:one two three four");
        // Relay counts the four words and sends "4" through second. poll waits up to 10 seconds
        // and returns null if nothing arrives, which fails the check.
        assertThat(relay.results.poll(10, SECONDS)).isEqualTo("4");
    }

    @Test
    void eachEnabledNamedConnectionGetsItsBeans() {
        Map<String, Object> templates = context.getBean("multiRabbitTemplateMap", Map.class);
        // Connection off is disabled, so neither its template nor its admin exists.
        assertThat(templates).containsOnlyKeys("first", "second", "listed");
        assertThat(context.containsBean("rabbitAdmin-off")).isFalse();
        assertThat(context.getBean("rabbitTemplate-second")).isSameAs(templates.get("second"));
        // The older configuration bean's map holds the same entries.
        assertThat(context.getBean(RabbitMultipleAutoConfiguration.class).getRabbitTemplateMap()).isEqualTo(templates);
    }

    @Test
    void aListenerQueueIsDeclaredOnlyByTheListenersAdmin() {
        Queue out = context.getBeansOfType(Queue.class).values().stream()
                .filter(queue -> queue.getName().equals(Relay.OUT)).findFirst().get();
        // Relay names rabbitAdmin-second as this listener's admin, so no other admin declares
        // example.out.
        assertThat(new ArrayList<Object>(out.getDeclaringAdmins())).containsExactly("rabbitAdmin-second");
    }
}
