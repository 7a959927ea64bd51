package com.ellerix.example;

import com.ellerix.component.autoconfigure.dispatch.anno.EnableDispatchHandler;
import com.ellerix.component.autoconfigure.rabbit.anno.EnableMultipleRabbit;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example host app: handlers of this package are dispatched by route, and a command sent through
 * connection "first" is routed to its handler by {@link Relay}, whose result goes on through
 * connection "second".
 */
@SpringBootApplication
@EnableDispatchHandler
@EnableMultipleRabbit
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        String words = args.length > 0 ? String.join(" ", args) : "hello multiple rabbit";
        context.getBean("rabbitTemplate-first", RabbitTemplate.class).convertAndSend(Relay.IN, "count:" + words);
    }
}
