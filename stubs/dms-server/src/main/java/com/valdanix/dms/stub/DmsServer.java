// Stand-in for the device-management service (DMS) that 019_msg's DMS client talks to; not the real service.
// It knows device owners and delivers the device messages that a run or a test feeds it, over HTTP:
//   PUT  /owners/{deviceKey}   body: owner id      sets the owner of a device (key = device type + device id)
//   GET  /owners/{deviceKey}                       answers the owner id, or 404 when the device has none
//   POST /messages             body: JSON lines    hands each line to every subscriber
//   GET  /subscribe                                stays open and streams the fed messages, one JSON line each
package com.valdanix.dms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class DmsServer {

    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final Set<BlockingQueue<String>> subscribers = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ExecutorService executor;

    public DmsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dms-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/owners/", this::owners);
        http.createContext("/messages", this::messages);
        http.createContext("/subscribe", this::subscribe);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void setOwner(String deviceKey, String ownerId) {
        owners.put(deviceKey, ownerId);
    }

    /** Hands one JSON message to every subscriber; answers how many there are. */
    public int feed(String jsonMessage) {
        for (BlockingQueue<String> queue : subscribers) {
            queue.add(jsonMessage.replace('\n', ' '));
        }
        return subscribers.size();
    }

    private void owners(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/owners/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            setOwner(key, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
            reply(ex, 200, "ok");
        } else {
            String owner = owners.get(key);
            reply(ex, owner == null ? 404 : 200, owner == null ? "" : owner);
        }
    }

    private void messages(HttpExchange ex) throws IOException {
        int delivered = 0;
        for (String line : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isBlank()) {
                delivered = feed(line.trim());
            }
        }
        reply(ex, 200, "delivered to " + delivered + " subscriber(s)");
    }

    private void subscribe(HttpExchange ex) throws IOException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        subscribers.add(queue);
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(200, 0);
            out.flush();
            while (true) {
                out.write((queue.take() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            subscribers.remove(queue);
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Argument: port, default 2181. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2181;
        new DmsServer(port);
        System.out.println("DMS stand-in on 127.0.0.1:" + port);
    }
}
