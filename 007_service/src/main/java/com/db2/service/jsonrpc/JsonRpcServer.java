/*
 * Runs a loopback TCP server that reads newline-delimited JSON-RPC 2.0 requests and writes one
 * JSON response line for each request. start binds the first free port in a scan window and starts
 * a single acceptor thread. That thread hands each accepted socket to a cached pool, where
 * handleClient reads lines, processLine parses and checks them, and JsonRpcHandler.dispatch builds
 * the reply. Each client's writer is also kept in activeClients, which sendNotification uses to
 * push extra lines to every connected client. stop unwinds start: it clears running, closes the
 * listening socket, stops the acceptor, closes the client writers and waits for the workers.
 */
package com.db2.service.jsonrpc;

import com.db2.service.constants.Db2ServiceConstants;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.ObjectMapper;

/**
 * JSON-RPC 2.0 over TCP server.
 *
 * <p>Listens on a configurable port on the loopback address and handles
 * JSON-RPC requests from connected clients.
 *
 * <p>Protocol: newline-delimited JSON (one JSON object per line).
 * Each connected client is served on its own worker thread.
 */
@Component
public class JsonRpcServer {

    private static final Logger log = LogManager.getLogger(JsonRpcServer.class);

    /**
     * Binding only to the IPv4 loopback address means only processes on the same host can connect.
     */
    private static final String BIND_ADDRESS = "127.0.0.1";

    /**
     * Starting port of the bind scan; after a successful start it is overwritten with the port
     * actually bound, which getPort reports.
     */
    @Value("${db2service.jsonrpc.port:9001}")
    private int port;

    @Autowired
    private JsonRpcHandler handler;

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Shared by start, stop and the acceptor thread; acceptLoop reads it to tell a shutdown from a
     * real accept failure.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private ServerSocket serverSocket;
    private ExecutorService acceptorThread;
    private ExecutorService workerPool;

    // Track active client connections for sending notifications
    private final List<PrintWriter> activeClients = new CopyOnWriteArrayList<>();

    @PostConstruct
    public void start() {
        // Try starting on the configured port; if occupied, fallback to the next port.
        int boundPort = -1;
        // The range is inclusive at both ends, so with port 9001 and a scan range of 3 the ports
        // 9001, 9002, 9003 and 9004 are tried in turn.
        for (int p = port; p <= port + Db2ServiceConstants.JSONRPC_PORT_SCAN_RANGE; p++) {
            try {
                serverSocket = new ServerSocket(p, Db2ServiceConstants.JSONRPC_SOCKET_BACKLOG, InetAddress.getByName(BIND_ADDRESS));
                boundPort = p;
                break;
            } catch (BindException e) {
                // BindException is a subclass of IOException, so it has to be caught first; only a
                // bind conflict moves the scan on to the next port.
                log.warn("JSON-RPC port {} is in use, trying {}", p, p + 1);
            } catch (IOException e) {
                // Any other I/O failure ends the scan at once, leaving boundPort at -1 so the
                // server does not start.
                log.error("Unexpected I/O error binding JSON-RPC port {}: {}", p, e.getMessage(), e);
                break;
            }
        }
        if (boundPort == -1) {
            log.error("Failed to bind JSON-RPC server: all ports {}-{} are in use",
                    port, port + Db2ServiceConstants.JSONRPC_PORT_SCAN_RANGE);
            // On failure start returns without creating threads and with running still false; stop
            // checks for the null fields this leaves.
            return;
        }
        port = boundPort;
        running.set(true);

        // Workers are daemon threads, so an open client connection cannot keep the JVM alive; each
        // handleClient call holds a pool thread until its client disconnects.
        workerPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "jsonrpc-worker");
            t.setDaemon(true);
            return t;
        });

        acceptorThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "jsonrpc-acceptor");
            t.setDaemon(true);
            return t;
        });
        // acceptLoop blocks in accept for the server's whole lifetime, so it gets its own thread
        // rather than running in the caller of start.
        acceptorThread.submit(this::acceptLoop);

        log.info("JSON-RPC server listening on {}:{}", BIND_ADDRESS, port);

        // Announce the actual port on stdout
        System.out.println("###DB2_JSONRPC_READY###:" + port);
        System.out.flush();
    }

    @PreDestroy
    public void stop() {
        // running is cleared before the socket is closed, so the SocketException that the close
        // raises inside accept counts as shutdown and is not logged.
        running.set(false);
        try {
            if (serverSocket != null && !serverSocket.isClosed()) serverSocket.close();
        } catch (IOException e) {
            log.warn("Error closing JSON-RPC server socket: {}", e.getMessage());
        }
        // shutdownNow interrupts the acceptor thread; closing the socket above is what makes its
        // blocking accept return.
        if (acceptorThread != null) acceptorThread.shutdownNow();
        // Closing each registered writer closes its client socket, which wakes a worker blocked
        // in readLine().
        for (PrintWriter clientWriter : activeClients) {
            clientWriter.close();
        }
        if (workerPool != null) {
            workerPool.shutdown();
            // Waits at most five seconds for the workers to finish; an interrupt during the wait
            // is restored on the current thread rather than lost.
            try { workerPool.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        log.info("JSON-RPC server stopped");
    }

    /**
     * Each accepted connection goes straight to the worker pool, so one slow client never delays
     * the next accept. If an exception occurs while running is still true, the loop simply calls
     * accept again.
     */
    private void acceptLoop() {
        log.info("JSON-RPC acceptor started");
        while (running.get()) {
            try {
                Socket client = serverSocket.accept();
                // Keep-alive makes the OS probe idle connections, so a peer that vanished without
                // closing is eventually noticed by the blocked read.
                client.setKeepAlive(true);
                log.debug("JSON-RPC client connected from {}", client.getRemoteSocketAddress());
                workerPool.submit(() -> handleClient(client));
            } catch (SocketException e) {
                if (running.get()) log.warn("JSON-RPC accept error: {}", e.getMessage());
            } catch (IOException e) {
                if (running.get()) log.error("JSON-RPC accept IOException: {}", e.getMessage(), e);
            }
        }
        log.info("JSON-RPC acceptor stopped");
    }

    /**
     * Serves one connection until the peer closes it or a read fails, answering each non-blank
     * line in order on the same socket.
     */
    private void handleClient(Socket client) {
        PrintWriter writer = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            // Autoflush is on, so every println reaches the client without a separate flush.
            writer = new PrintWriter(
                    new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
            // The writer is registered only after both streams have opened, so the finally block
            // unregisters only a writer that was actually added.
            activeClients.add(writer);
            log.debug("JSON-RPC client registered for notifications. Total clients: {}",
                    activeClients.size());

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank or whitespace-only lines are skipped and get no response.
                if (line.isEmpty()) continue;
                try {
                    JsonRpcMessage response = processLine(line);
                    String responseJson = mapper.writeValueAsString(response);
                    writer.println(responseJson);
                } catch (JacksonException e) {
                    // JSON serialization failure → internal error (-32603)
                    log.error("JSON-RPC response serialization error: {}", e.getMessage(), e);
                    // The request id is not available at this point, so the error response carries
                    // a null id.
                    JsonRpcMessage errorResponse = JsonRpcMessage.error(null, -32603,
                        "Failed to serialize response: " + e.getMessage());
                    try {
                        writer.println(mapper.writeValueAsString(errorResponse));
                    } catch (Exception ignored) {
                        // If even error serialization fails, log and continue
                        log.error("Failed to send error response to client");
                    }
                } catch (Exception e) {
                    // Other errors → internal error (-32603)
                    log.error("JSON-RPC unexpected error processing request: {}", e.getMessage(), e);
                    JsonRpcMessage errorResponse = JsonRpcMessage.error(null, -32603,
                        "Internal server error: " + e.getMessage());
                    try {
                        writer.println(mapper.writeValueAsString(errorResponse));
                    } catch (Exception ignored) {
                        log.error("Failed to send error response to client");
                    }
                }
            }
        } catch (SocketException e) {
            log.debug("JSON-RPC client disconnected: {}", e.getMessage());
        } catch (IOException e) {
            log.warn("JSON-RPC client I/O error: {}", e.getMessage());
        } catch (Exception e) {
            log.error("JSON-RPC unexpected error in client handler: {}", e.getMessage(), e);
        } finally {
            // writer is still null if opening a stream failed, and in that case nothing was
            // registered.
            if (writer != null) {
                activeClients.remove(writer);
                writer.close();
                log.debug("JSON-RPC client unregistered. Remaining clients: {}", activeClients.size());
            }
            // The socket is closed here even when the writer was never created.
            try { client.close(); } catch (IOException ignored) {}
            log.debug("JSON-RPC client connection closed");
        }
    }

    /**
     * Turns bad input into error messages rather than exceptions. A line that does not parse
     * yields -32700 (JSON-RPC parse error) with a null id. A parsed message whose jsonrpc field is
     * not exactly "2.0" yields -32600 (invalid request) with its own id. Everything else is passed
     * to the handler.
     */
    private JsonRpcMessage processLine(String line) {
        JsonRpcMessage request;
        try {
            request = mapper.readValue(line, JsonRpcMessage.class);
        } catch (Exception e) {
            log.warn("JSON-RPC parse error: {}", e.getMessage());
            return JsonRpcMessage.error(null, -32700,
                    "Parse error: " + e.getMessage());
        }

        if (!"2.0".equals(request.jsonrpc)) {
            return JsonRpcMessage.error(request.id, -32600,
                    "jsonrpc must be '2.0'");
        }

        return handler.dispatch(request);
    }

    /**
     * Returns the bound port once start has succeeded, and the configured port otherwise.
     */
    public int getPort() {
        return port;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Send a JSON-RPC notification to all connected clients.
     *
     * <p>The notification is sent as a single JSON line to all active client connections.
     * Failed sends are logged but do not throw - clients are removed if they fail.
     *
     * @param notificationJson The JSON notification string to send
     */
    public void sendNotification(String notificationJson) {
        // Null, empty and whitespace-only notifications are dropped with a warning.
        if (notificationJson == null || notificationJson.trim().isEmpty()) {
            log.warn("Attempted to send empty notification");
            return;
        }

        List<PrintWriter> deadClients = new ArrayList<>();

        // Iteration runs over a snapshot of the copy-on-write list, so workers adding or removing
        // writers at the same time do not disturb the loop.
        for (PrintWriter writer : activeClients) {
            try {
                writer.println(notificationJson);
                writer.flush();
                // PrintWriter does not throw on write failures; checkError flushes and reports
                // whether any write on this writer has failed, which is how a broken connection
                // shows up here.
                if (writer.checkError()) {
                    deadClients.add(writer);
                }
            } catch (Exception e) {
                log.debug("Failed to send notification to client: {}", e.getMessage());
                deadClients.add(writer);
            }
        }

        // Remove dead clients
        if (!deadClients.isEmpty()) {
            // Removal only stops further notifications to that writer; its socket stays open until
            // its worker's finally block runs.
            activeClients.removeAll(deadClients);
            log.debug("Removed {} dead clients. Remaining: {}", deadClients.size(), activeClients.size());
        }

        log.debug("Notification sent to {} clients", activeClients.size());
    }
}
