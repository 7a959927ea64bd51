// Stand-in OData service (stubs/odata-feed): the HTTP server, handing each request to Olingo.
package odatafeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.commons.api.http.HttpMethod;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ODataHandler;
import org.apache.olingo.server.api.ODataRequest;
import org.apache.olingo.server.api.ODataResponse;

/**
 * Serves the feed on 127.0.0.1: the OData v4 service at /odata/v4 and the v2 service at /odata/v2
 * (each: $metadata, People).
 * Run with the port as argument (default 8091).
 */
public class FeedServer {
    public static final String V4_PATH = "/odata/v4";
    public static final String V2_PATH = "/odata/v2";

    private final HttpServer m_server;

    public FeedServer(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OData odata = OData.newInstance();
        ODataHandler v4 = odata.createRawHandler(odata.createServiceMetadata(new FeedEdmProviderV4(), new ArrayList<>()));
        v4.register(new PeopleProcessorV4());
        m_server.createContext(V4_PATH, exchange -> handleV4(v4, exchange));
        FeedV2 v2;
        try {
            v2 = new FeedV2();
        } catch (Exception e) {
            throw new IOException("Cannot build the v2 service.", e);
        }
        m_server.createContext(V2_PATH, exchange -> handleV2(v2, exchange));
    }

    public FeedServer start() {
        m_server.start();
        return this;
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handleV4(ODataHandler handler, HttpExchange exchange) throws IOException {
        try (exchange) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + V4_PATH;
            ODataRequest request = new ODataRequest();
            request.setMethod(HttpMethod.valueOf(exchange.getRequestMethod()));
            request.setProtocol(exchange.getProtocol());
            request.setRawBaseUri(base);
            request.setRawODataPath(exchange.getRequestURI().getRawPath().substring(V4_PATH.length()));
            request.setRawQueryPath(exchange.getRequestURI().getRawQuery());
            request.setRawRequestUri(base + exchange.getRequestURI().getRawPath().substring(V4_PATH.length())
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            request.setBody(exchange.getRequestBody());
            ODataResponse response = handler.process(request);
            for (Map.Entry<String, List<String>> header : response.getAllHeaders().entrySet()) {
                exchange.getResponseHeaders().put(header.getKey(), header.getValue());
            }
            InputStream content = response.getContent();
            byte[] body = content == null ? new byte[0] : content.readAllBytes();
            exchange.sendResponseHeaders(response.getStatusCode(), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Every HTTP method gets the same handling here, so a POST to People returns the feed instead
     * of creating an entity as an OData v2 write would. $format is never read either, so answers
     * are always Atom or XML, although OData v2 allows JSON through $format=json.
     */
    private void handleV2(FeedV2 v2, HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(V2_PATH.length());
            String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + V2_PATH;
            Map<String, String> options = new HashMap<>();
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                options.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            byte[] body;
            String type;
            int status = 200;
            try {
                if (path.equals("/$metadata")) {
                    body = v2.metadata();
                    type = "application/xml";
                } else if (path.equals("/" + FeedData.PEOPLE)) {
                    body = v2.people(root, options);
                    type = FeedV2.ATOM + ";type=feed";
                } else {
                    status = 404;
                    body = ("No resource " + path).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } catch (Exception e) {
                status = 400;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("DataServiceVersion", "2.0");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091).start();
        System.out.printf("OData feeds on http://127.0.0.1:%d%s and %s%n", server.getPort(), V4_PATH, V2_PATH);
    }
}
