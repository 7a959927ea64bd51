// Stand-in for the devbox backend (not served): a Spring STOMP broker on ws://host:port/ws that
// relays /topic and /queue messages between its clients and logs what they send. POST /send
// puts a JSON body on a destination, as the backend would to reach an agent.
package fr.solmedex.backend.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Lazy;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@SpringBootApplication
@EnableWebSocketMessageBroker
@RestController
public class StompBackend implements WebSocketMessageBrokerConfigurer {

    private static final Logger log = LoggerFactory.getLogger(StompBackend.class);

    private final SimpMessagingTemplate template;

    public StompBackend(@Lazy SimpMessagingTemplate template) {
        this.template = template;
    }

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(StompBackend.class);
        app.setDefaultProperties(Map.of("server.port", "8090"));
        app.run(args);
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/topic", "/queue");
    }

    @Override
    public void configureClientInboundChannel(ChannelRegistration registration) {
        registration.interceptors(new ChannelInterceptor() {
            @Override
            public Message<?> preSend(Message<?> message, MessageChannel channel) {
                StompHeaderAccessor frame = StompHeaderAccessor.wrap(message);
                if (frame.getCommand() != null) {
                    switch (frame.getCommand()) {
                        case CONNECT, STOMP -> log.info("CONNECT login={}", frame.getLogin());
                        case SUBSCRIBE -> log.info("SUBSCRIBE {}", frame.getDestination());
                        case SEND -> log.info("SEND {} {}", frame.getDestination(),
                                new String((byte[]) message.getPayload(), StandardCharsets.UTF_8));
                        default -> { }
                    }
                }
                return message;
            }
        });
    }

    @PostMapping("/send")
    public String send(@RequestParam String destination, @RequestBody String json) {
        template.send(destination, MessageBuilder.withPayload(json.getBytes(StandardCharsets.UTF_8))
                .setHeader("contentType", MimeTypeUtils.APPLICATION_JSON).build());
        log.info("SEND {} {} (from POST /send)", destination, json);
        return "sent\n";
    }
}
