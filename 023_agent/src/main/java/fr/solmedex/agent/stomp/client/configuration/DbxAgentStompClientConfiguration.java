/*
 * Wires the backend STOMP client: a WebSocket transport with JSON payloads, the shared scheduler,
 * the backend properties and the two card facades it uses to answer requests. The connection is
 * not opened while the bean is created. It waits for ApplicationReadyEvent, so the agent connects
 * only once the whole context, web server included, has started.
 */
package fr.solmedex.agent.stomp.client.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.agent.stomp.client.stomp.DbxAgentStompClient;
import fr.solmedex.cps.CpsFacade;
import fr.solmedex.vitale.VitaleFacade;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

@Configuration
public class DbxAgentStompClientConfiguration {

    /**
     * Cast below to ConfigurableApplicationContext so the ready listener can be added; the cast
     * fails on a context that isn't configurable.
     */
    @Autowired
    ApplicationContext applicationContext;

    /**
     * The STOMP over WebSocket client to the backend, JSON messages; it connects once the agent is ready.
     */
    @Bean
    public DbxAgentStompClient dbxAgentWsClient(@Value("${devbox-sante.backend.url}") String url,
            @Value("${devbox-sante.backend.login}") String login,
            @Value("${devbox-sante.backend.passcode}") String passcode,
            @Value("${devbox-sante.agent.session-id}") String sessionId,
            @Value("${devbox-sante.backend.reconnect-seconds}") int reconnectSeconds,
            @Value("${devbox-sante.agent.version}") String appVersion,
            CpsFacade cpsFacade, VitaleFacade vitaleFacade, TaskScheduler taskScheduler, ObjectMapper objectMapper) {
        WebSocketStompClient stompClient = new WebSocketStompClient(new StandardWebSocketClient());
        // Payloads go through the shared mapper, so the JSON body of a frame arrives as the Map
        // that the client asks for in getPayloadType.
        stompClient.setMessageConverter(new MappingJackson2MessageConverter(objectMapper));
        // The STOMP client needs a scheduler to send and check heartbeats; the same scheduler also
        // runs the client's reconnects.
        stompClient.setTaskScheduler(taskScheduler);
        DbxAgentStompClient client = new DbxAgentStompClient(stompClient, url, login, passcode, sessionId,
                reconnectSeconds, appVersion, cpsFacade, vitaleFacade, taskScheduler);
        ((ConfigurableApplicationContext) applicationContext).addApplicationListener(event -> {
            // The listener receives every context event and acts only on readiness; connect
            // returns at once if a session is already up.
            if (event instanceof ApplicationReadyEvent) {
                client.connect();
            }
        });
        return client;
    }
}
