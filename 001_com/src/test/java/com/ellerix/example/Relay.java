/*
 * Bridges two connections. onCommand takes a "route:words" text from example.in on first, lets the
 * default-group handler for the route process the words, and sends the result text to example.out
 * on second. There onResult puts it into results for tests to poll.
 */
package com.ellerix.example;

import com.ellerix.component.autoconfigure.dispatch.DispatchHandlerResolver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Takes "route:words" from connection "first", runs the handler for the route and sends its
 * result through connection "second".
 */
@Component
public class Relay {

    static final String IN = "example.in";
    static final String OUT = "example.out";

    private static final Logger log = LoggerFactory.getLogger(Relay.class);

    /**
     * Filled by onResult and read by tests; it is unbounded, so results pile up if nobody polls.
     */
    final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final DispatchHandlerResolver resolver;

    private final RabbitTemplate second;

    public Relay(DispatchHandlerResolver resolver, @Qualifier("rabbitTemplate-second") RabbitTemplate second) {
        this.resolver = resolver;
        this.second = second;
    }

    @RabbitListener(queuesToDeclare = @Queue(value = IN, autoDelete = "true"), containerFactory = "rabbitListenerContainerFactory-first", admin = "rabbitAdmin-first")
    public void onCommand(String command) {
        // Limit 2 keeps any later colons in the words: "count:one two three four" gives "count"
        // and "one two three four", four words, result 4. A text without a colon has no parts[1],
        // and a route without a handler resolves to null, so both throw.
        String[] parts = command.split(":", 2);
        Command<List<String>, ?> handler = resolver.resolve("default", parts[0]);
        Object result = handler.handle(Arrays.asList(parts[1].split(" ")));
        log.info("first: {} -> {} {} returned {}", command, handler.getClass().getSimpleName(),
                Arrays.toString(handler.getGenericTypes()), result);
        second.convertAndSend(OUT, String.valueOf(result));
    }

    @RabbitListener(queuesToDeclare = @Queue(value = OUT, autoDelete = "true"), containerFactory = "rabbitListenerContainerFactory-second", admin = "rabbitAdmin-second")
    public void onResult(String result) {
        log.info("second: received {}", result);
        results.add(result);
    }
}
