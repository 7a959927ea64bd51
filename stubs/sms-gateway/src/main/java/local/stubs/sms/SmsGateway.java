// Stand-in for the Aliyun SMS APIs (not the real service): answers the send actions, keeps codes.
package local.stubs.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A local HTTP server for the RPC actions SendSmsVerifyCode and SendSms: it keeps the code of
 * every request (by phone number) and answers success; {@code GET /codes?phone=...} shows the
 * last code sent to a number. Usage: {@code java -jar sms-gateway-1.0.jar [port]} (default 18500).
 */
public final class SmsGateway implements AutoCloseable {

    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;

    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public SmsGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/codes", this::codes);
        server.createContext("/", this::send);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last code sent to the phone number, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /**
     * Unlike the Aliyun service, this handler checks no AccessKey or signature and sends no
     * message; it only records the code.
     */
    private void send(HttpExchange exchange) throws IOException {
        var params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
            params);
        // The action comes as a parameter (RPC signature v1) or as the x-acs-action header (v3).
        var action = params.getOrDefault("Action",
            String.valueOf(exchange.getRequestHeaders().getFirst("x-acs-action")));
        var phone = params.getOrDefault("PhoneNumber", params.get("PhoneNumbers"));
        var matcher = CODE.matcher(params.getOrDefault("TemplateParam", ""));
        // Only a TemplateParam with a code key is accepted; the real SendSms takes whatever
        // parameters its template defines.
        if (!(action.equals("SendSmsVerifyCode") || action.equals("SendSms")) || phone == null
            || !matcher.find()) {
            System.out.println("sms-gateway: unsupported request " + exchange.getRequestURI()
                + " " + params.keySet());
            reply(exchange, 400, "{\"Code\":\"InvalidParameter\",\"Success\":false,"
                + "\"Message\":\"Unsupported request\"}");
            return;
        }
        codes.put(phone, matcher.group(1));
        System.out.println("sms-gateway: " + action + " to " + phone + " code " + matcher.group(1));
        // A real SendSms reply also carries a BizId; this reply has none.
        reply(exchange, 200, "{\"Code\":\"OK\",\"Success\":true,\"Message\":\"OK\",\"RequestId\":\""
            + UUID.randomUUID() + "\"}");
    }

    private void codes(HttpExchange exchange) throws IOException {
        var params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        var code = codes.get(params.getOrDefault("phone", ""));
        reply(exchange, code == null ? 404 : 200, code == null ? "" : code);
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (var pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (var out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18500;
        var gateway = new SmsGateway(port);
        System.out.println("sms-gateway listening on 127.0.0.1:" + gateway.getPort());
        Thread.currentThread().join();
    }
}
