/*
 * Keeps one STOMP session to the backend and is both the session handler and the subscription
 * handler. connect starts an asynchronous connection. afterConnected stores the session,
 * subscribes and announces the agent. handleFrame answers card requests using the facades.
 * handleTransportError drops the session and schedules connect again. The session is written on
 * STOMP threads and read on HTTP and tray threads, so it is volatile and is copied to a local
 * before use.
 */
package fr.solmedex.agent.stomp.client.stomp;

import fr.solmedex.cps.CpsFacade;
import fr.solmedex.vitale.VitaleFacade;

import java.lang.reflect.Type;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The agent's STOMP session with the backend. The agent announces itself on /topic/agents, takes
 * requests on /topic/agents/{sessionId} ({"type":"cps"} or {"type":"vitale"}: is a card in the
 * reader?) and answers on /topic/agents/{sessionId}/replies. A failed or lost connection is retried
 * after the reconnect delay.
 */
public class DbxAgentStompClient extends StompSessionHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(DbxAgentStompClient.class);

    private final WebSocketStompClient stompClient;
    private final String url;
    private final String login;
    private final String passcode;
    private final String sessionId;
    private final Duration reconnectDelay;
    private final String appVersion;
    private final CpsFacade cpsFacade;
    private final VitaleFacade vitaleFacade;
    private final TaskScheduler taskScheduler;

    /**
     * Set when a retry is scheduled and cleared by connect, so a burst of transport errors
     * schedules only one retry.
     */
    private final AtomicBoolean reconnectPending = new AtomicBoolean();
    private volatile StompSession session;

    public DbxAgentStompClient(WebSocketStompClient stompClient, String url, String login, String passcode, String sessionId,
            int reconnectSeconds, String appVersion, CpsFacade cpsFacade, VitaleFacade vitaleFacade, TaskScheduler taskScheduler) {
        this.stompClient = stompClient;
        this.url = url;
        this.login = login;
        this.passcode = passcode;
        this.sessionId = sessionId;
        this.reconnectDelay = Duration.ofSeconds(reconnectSeconds);
        this.appVersion = appVersion;
        this.cpsFacade = cpsFacade;
        this.vitaleFacade = vitaleFacade;
        this.taskScheduler = taskScheduler;
    }

    public void connect() {
        // While a session is up this does nothing, so the tray's reconnect item or a retry that
        // comes due does not open a second session.
        if (isConnected()) {
            return;
        }
        // Cleared before the attempt so that, if this attempt fails, the failure can schedule the
        // next retry.
        reconnectPending.set(false);
        StompHeaders headers = new StompHeaders();
        headers.setLogin(login);
        headers.setPasscode(passcode);
        log.info("Connexion à {}", url);
        // The returned future is not used: success arrives in afterConnected and failure in
        // handleTransportError, both on this handler.
        stompClient.connectAsync(url, new WebSocketHttpHeaders(), headers, this);
    }

    @Override
    public void afterConnected(StompSession session, StompHeaders connectedHeaders) {
        this.session = session;
        // Passing this as the subscription handler sends incoming requests to this class's
        // getPayloadType and handleFrame.
        session.subscribe("/topic/agents/" + sessionId, this);
        Map<String, Object> hello = new LinkedHashMap<>();
        hello.put("event", "connected");
        hello.put("sessionId", sessionId);
        hello.put("version", appVersion);
        session.send("/topic/agents", hello);
        log.info("Connecté à {} (session {})", url, sessionId);
    }

    @Override
    public Type getPayloadType(StompHeaders headers) {
        // Tells the JSON converter to read every body as a Map, which handleFrame then casts.
        return Map.class;
    }

    @Override
    public void handleFrame(StompHeaders headers, Object payload) {
        Object type = ((Map<?, ?>) payload).get("type");
        log.info("Requête {} reçue", type);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("type", type);
        reply.put("sessionId", sessionId);
        // For example, {"type":"cps"} gets {"type":"cps","sessionId":…,"cardPresent":true or
        // false}. An unknown or missing type, such as {"type":"x"}, gets "error":"unknown request
        // type" in place of cardPresent.
        if ("cps".equals(type)) {
            reply.put("cardPresent", cpsFacade.isCardPresent());
        } else if ("vitale".equals(type)) {
            reply.put("cardPresent", vitaleFacade.isCardPresent());
        } else {
            reply.put("error", "unknown request type");
        }
        session.send("/topic/agents/" + sessionId + "/replies", reply);
    }

    /**
     * Called when the connection fails or is lost: the session is dropped and one reconnection is scheduled.
     */
    @Override
    public void handleTransportError(StompSession session, Throwable exception) {
        this.session = null;
        // Only the first error since the last connect schedules a retry. With a 30 s delay, an
        // error at t schedules connect for t+30 s, and further errors before then only clear the
        // session.
        if (reconnectPending.compareAndSet(false, true)) {
            log.warn("Connexion à {} impossible ou perdue ({}), nouvel essai dans {} s", url, exception.getMessage(), reconnectDelay.toSeconds());
            taskScheduler.schedule(this::connect, Instant.now().plus(reconnectDelay));
        }
    }

    /**
     * Sends a message to the backend on /topic/agents.
     *
     * @throws IllegalStateException when not connected
     */
    public void send(Object payload) {
        // Reading the volatile field once keeps the check and the send on the same session, even
        // if handleTransportError clears the field in between.
        StompSession current = session;
        if (current == null || !current.isConnected()) {
            throw new IllegalStateException("Pas de connexion à " + url);
        }
        current.send("/topic/agents", payload);
    }

    public boolean isConnected() {
        StompSession current = session;
        return current != null && current.isConnected();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUrl() {
        return url;
    }
}
