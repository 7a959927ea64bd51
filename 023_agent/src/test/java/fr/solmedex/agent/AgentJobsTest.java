/*
 * Starts the agent application in-process before any backend exists, then brings up the STOMP
 * backend stub on a port reserved in advance and checks that the agent connects, answers backend
 * requests, forwards REST messages and finds an update. The tests share static state and depend on
 * the @Order sequence: the backend context created in the first test carries the second, and
 * @AfterAll closes both contexts. The setup writes a temporary home with an install4j parameter
 * file and a local update descriptor, so the update check needs no network. The HTTP helpers read
 * the agent's actual port from its web server on every call.
 */
package fr.solmedex.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.solmedex.agent.system.DbxInstall4jUpdater;
import fr.solmedex.agent.system.DevBoxSystrayManager;
import fr.solmedex.backend.stub.StompBackend;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.SpringProperties;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The agent's jobs, started as NativeAgentApplication starts it (through the generated initializer),
 * against the stand-in STOMP backend, which comes up only after the agent.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentJobsTest {

    /**
     * Static, so JUnit creates a single directory for the whole class; it becomes the agent's home
     * in DEVBOX_SANTE_HOME.
     */
    @TempDir
    static Path home;

    /**
     * Chosen before the agent starts, so the agent's backend URL already names the port the
     * backend will bind to later.
     */
    static int backendPort;
    static ConfigurableApplicationContext agent;
    /**
     * Stays null until the first test starts the backend.
     */
    static ConfigurableApplicationContext backend;
    static final HttpClient http = HttpClient.newHttpClient();

    /**
     * The headless flag is set before anything touches AWT, because AWT reads it on first use.
     */
    @BeforeAll
    static void startAgent() throws Exception {
        // The tray needs a display (Xvfb in CI); without one AWT runs headless.
        System.setProperty("java.awt.headless", String.valueOf(System.getenv("DISPLAY") == null));
        // Lays out the agent home: a repository folder holding the jar file, and an .install4j
        // folder holding the parameter file.
        Files.createDirectories(home.resolve("repository"));
        // Only the file's presence is set up; it stays empty.
        Files.createFile(home.resolve("repository/devbox-sante-agent.jar"));
        Files.createDirectories(home.resolve(".install4j"));
        // The descriptor offers 1.2.0, which is newer than the sys.version 1.1.3 written on the
        // next line; the third test expects the check to find it.
        Files.writeString(home.resolve("updates.xml"), "<updateDescriptor><entry newVersion=\"1.2.0\" fileName=\"agent_1.2.0.exe\"/></updateDescriptor>");
        // The updates URL is a file: URI of the descriptor above, so the check reads from local
        // disk.
        Files.writeString(home.resolve(".install4j/i4jparams.conf"), "sys.version=1.1.3\nsys.updatesUrl=" + home.resolve("updates.xml").toUri() + "\n");
        System.setProperty("DEVBOX_SANTE_HOME", home.toString());
        // Port 0 lets the OS pick a free port; the try-with-resources closes the socket right
        // away, so the backend can bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            backendPort = socket.getLocalPort();
        }
        // server.port=0 gives the agent its own random port. reconnect-seconds=1 makes it retry
        // quickly while the backend is still down. headless(false) stops Spring from imposing its
        // own headless default over the property set above.
        agent = new SpringApplicationBuilder(NativeAgentApplication.class).main(NativeAgentApplication.class).headless(false)
                .run("--server.port=0", "--devbox-sante.agent.session-id=agent-7",
                        "--devbox-sante.backend.url=ws://localhost:" + backendPort + "/ws", "--devbox-sante.backend.reconnect-seconds=1");
    }

    /**
     * The agent is closed first. The backend check covers a run in which the first test failed
     * before it created the backend.
     */
    @AfterAll
    static void stop() {
        agent.close();
        if (backend != null) {
            backend.close();
        }
    }

    @Test
    @Order(1)
    void connectsOnceTheBackendComesUp() throws Exception {
        // With no backend up yet, the status reports the agent as disconnected, and a message post
        // is refused with 503.
        assertTrue(get("/api/agent/status").contains("\"connected\":false"));
        assertEquals(503, post("/api/agent/messages", "{\"event\":\"early\"}"));

        // The backend isn't an AOT application.
        SpringProperties.setProperty("spring.aot.enabled", "false");
        // The finally block sets the flag back to true even if backend startup throws, so later
        // code in the same JVM sees AOT enabled again.
        try {
            backend = new SpringApplicationBuilder(StompBackend.class).run("--server.port=" + backendPort, "--spring.application.name=backend");
        } finally {
            SpringProperties.setProperty("spring.aot.enabled", "true");
        }
        // Polls the status every 200 ms for at most 15 s. The agent retries every second, so it
        // usually connects well before the deadline.
        long deadline = System.currentTimeMillis() + 15000;
        while (!get("/api/agent/status").contains("\"connected\":true") && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        String status = get("/api/agent/status");
        assertTrue(status.contains("\"connected\":true") && status.contains("\"sessionId\":\"agent-7\""), status);
        // With a tray (Xvfb and a tray host) the icon is up, without one the agent runs on without it.
        assertEquals(SystemTray.isSupported(), agent.getBeanProvider(TrayIcon.class).getIfAvailable() != null);
        // The tray manager's diagnosis JSON must report the same connection.
        assertTrue(agent.getBean(DevBoxSystrayManager.class).diagnosis().contains("\"backendConnected\":true"));
    }

    /**
     * A separate STOMP client on the backend plays the remote side: it sends requests to the
     * agent's own topic and listens for the replies and for the broadcasts.
     */
    @Test
    @Order(2)
    void answersBackendRequestsAndPassesRestMessagesOn() throws Exception {
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        // The Jackson converter serialises the Map payloads to JSON and turns incoming frames back
        // into Maps.
        client.setMessageConverter(new MappingJackson2MessageConverter());
        StompSession session = client.connectAsync("ws://localhost:" + backendPort + "/ws", new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
        BlockingQueue<Map<?, ?>> replies = subscribe(session, "/topic/agents/agent-7/replies");
        BlockingQueue<Map<?, ?>> agents = subscribe(session, "/topic/agents");
        // Gives the subscriptions time to register before anything is sent; a reply published
        // before then could be lost.
        Thread.sleep(300);

        session.send("/topic/agents/agent-7", Map.of("type", "vitale"));
        // A vitale request is answered with its type, the agent's session id and cardPresent
        // false.
        assertEquals(Map.of("type", "vitale", "sessionId", "agent-7", "cardPresent", false), replies.poll(10, TimeUnit.SECONDS));
        session.send("/topic/agents/agent-7", Map.of("type", "print"));
        // An unrecognised type such as print still gets a reply, carrying an error field instead.
        assertEquals("unknown request type", replies.poll(10, TimeUnit.SECONDS).get("error"));

        // Now that the backend is connected, the same kind of post that got 503 earlier is
        // accepted with 202, and its JSON body shows up unchanged on /topic/agents.
        assertEquals(202, post("/api/agent/messages", "{\"event\":\"hello\"}"));
        assertEquals(Map.of("event", "hello"), agents.poll(10, TimeUnit.SECONDS));
        session.disconnect();
    }

    @Test
    @Order(3)
    void updateCheckFindsTheNewerVersion() {
        // Uses the files written in startAgent: 1.2.0 offered against 1.1.3 installed, so the
        // check returns true.
        assertTrue(agent.getBean(DbxInstall4jUpdater.class).checkAndForceUpdate());
    }

    /**
     * Queues every frame on the destination so a test can poll with a timeout. getPayloadType
     * returns Map so the converter builds a Map from each frame.
     */
    private static BlockingQueue<Map<?, ?>> subscribe(StompSession session, String destination) {
        BlockingQueue<Map<?, ?>> queue = new LinkedBlockingQueue<>();
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return Map.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                queue.add((Map<?, ?>) payload);
            }
        });
        return queue;
    }

    /**
     * Returns the body whatever the status code is.
     */
    private static String get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Returns only the status code; the response body is ignored.
     */
    private static int post(String path, String json) throws Exception {
        return http.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    /**
     * The cast gives access to the running web server, which is the only place the port picked by
     * server.port=0 can be read.
     */
    private static URI uri(String path) {
        return URI.create("http://localhost:" + ((ServletWebServerApplicationContext) agent).getWebServer().getPort() + path);
    }
}
