/*
 * Turns raw ULP payloads into protobuf messages of one class and passes each to a subclass. The
 * constructor looks up the class's static parser() by reflection once, so handle only has to call
 * parseFrom. handle then counts the message in the shared in counter under its simple class name
 * before calling send. A message counted here has therefore parsed but may still fail later in
 * send. Subclasses supply send and may read the two properties objects.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the ULP payloads of one message class: parses them, counts each in the in counter by
 * message name, and hands it to send. A payload that does not parse is logged and dropped.
 */
public abstract class MessageHandlerTemplate {
    private static final Logger log = LoggerFactory.getLogger(MessageHandlerTemplate.class);

    private final Class<? extends Message> messageClass;
    private final Parser<? extends Message> parser;
    protected final UlpWorkerProperties ulpWorkerProperties;
    protected final ProcessMetricExecutorProperties processMetricExecutorProperties;
    private final CounterService<String> inCounter;

    protected MessageHandlerTemplate(final Class<? extends Message> messageClass,
                                     final UlpWorkerProperties ulpWorkerProperties,
                                     final ProcessMetricExecutorProperties processMetricExecutorProperties,
                                     final CounterService<String> inCounter) {
        this.messageClass = messageClass;
        this.ulpWorkerProperties = ulpWorkerProperties;
        this.processMetricExecutorProperties = processMetricExecutorProperties;
        this.inCounter = inCounter;
        try {
            // Generated protobuf classes have a static parser(), so invoke(null) works. A class
            // without it throws NoSuchMethodException, which is rethrown as
            // IllegalArgumentException so that a wrong class fails at construction rather than on
            // the first payload.
            this.parser = (Parser<? extends Message>) messageClass.getMethod("parser").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a generated message class: " + messageClass, e);
        }
    }

    public Class<? extends Message> getMessageClass() {
        return messageClass;
    }

    public void handle(final byte[] payload) {
        Message message;
        try {
            message = parser.parseFrom(payload);
        } catch (InvalidProtocolBufferException e) {
            // Only the exception message is logged, not the stack trace. The payload is then
            // discarded and nothing is counted for it.
            log.warn("Dropping a payload that is no {}: {}", messageClass.getSimpleName(), e.getMessage());
            return;
        }
        inCounter.inc(EurekaUtils.getMessageName(message));
        send(message);
    }

    protected abstract void send(Message message);
}
