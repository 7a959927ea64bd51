/*
 * Exposes the backend session over local HTTP. One endpoint reads the session id, the backend URL
 * and the connection state; the other forwards a JSON body to the backend through the shared STOMP
 * client.
 */
package fr.solmedex.agent.stomp.client.rest;

import fr.solmedex.agent.stomp.client.stomp.DbxAgentStompClient;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Local REST access to the agent's session with the backend.
 */
@RestController
@RequestMapping("/api/agent")
public class DbxAgentController {

    @Autowired
    private DbxAgentStompClient stompSessionClient;

    @GetMapping("/status")
    public Map<String, Object> status() {
        // Map.of rejects null values, so the session id and the URL must not be null; connected is
        // read fresh on each call.
        return Map.of("sessionId", stompSessionClient.getSessionId(), "backend", stompSessionClient.getUrl(),
                "connected", stompSessionClient.isConnected());
    }

    /**
     * Passes a JSON message on to the backend: 202, or 503 when the agent isn't connected.
     */
    @PostMapping("/messages")
    public ResponseEntity<Void> send(@RequestBody Map<String, Object> message) {
        try {
            stompSessionClient.send(message);
            return ResponseEntity.accepted().build();
        } catch (IllegalStateException e) {
            // The client's send throws IllegalStateException when no session is connected. A 202
            // only means the message was handed to the session, not that the backend handled it.
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).build();
        }
    }
}
