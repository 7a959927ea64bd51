// Stand-in for the remote app Store and license server (not the real services): the Store paths
// 045_appstore calls, answered from the applications, releases and assets in store.json; every
// license path refuses.
package run.halo.store.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;
import reactor.netty.http.server.HttpServerRequest;
import reactor.netty.http.server.HttpServerResponse;

public final class AppStoreStandIn {

    static final String STORE = "/apis/api.store.halo.run/v1alpha1/applications";

    static final String LICENSES = "/apis/uc.api.store.halo.run/v1alpha1/";

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Store applications: application, publisher, readme, flags and releases (oldest first). */
    private final List<JsonNode> applications = new ArrayList<>();

    public AppStoreStandIn(InputStream data) {
        try {
            JSON.readTree(data).get("applications").forEach(applications::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        var port = Integer.parseInt(System.getProperty("store.port", "8095"));
        var server = start(port);
        System.out.println("App Store stand-in on http://localhost:" + server.port());
        server.onDispose().block();
    }

    /** Serves the bundled store.json on the port (0 picks a free one). */
    public static DisposableServer start(int port) {
        var store = new AppStoreStandIn(AppStoreStandIn.class.getResourceAsStream("/store.json"));
        return HttpServer.create().host("localhost").port(port).handle(store::handle).bindNow();
    }

    Publisher<Void> handle(HttpServerRequest request, HttpServerResponse response) {
        var query = new QueryStringDecoder(request.uri());
        var path = query.path();
        if (path.startsWith(LICENSES)) {
            // The license server stand-in: nothing is ever licensed.
            var problem = JSON.createObjectNode()
                .put("type", "urn:problem-type:store:license-not-found")
                .put("title", "License refused")
                .put("status", 400)
                .put("detail", "This license server stand-in accepts no license.");
            return send(response, HttpResponseStatus.BAD_REQUEST, problem,
                "application/problem+json");
        }
        if (path.startsWith("/assets/")) {
            // Asset files are blank placeholders named by their path.
            return response.header("Content-Type", "application/octet-stream")
                .sendByteArray(Mono.just(new byte[0]));
        }
        if (!"GET".equals(request.method().name()) || !path.startsWith(STORE)) {
            return notFound(response);
        }
        var parts = path.substring(STORE.length()).split("/");
        if (parts.length <= 1) {
            return send(response, HttpResponseStatus.OK, search(query), "application/json");
        }
        var app = find(parts[1]);
        if (app == null) {
            return notFound(response);
        }
        if (parts.length == 2) {
            return send(response, HttpResponseStatus.OK, detail(app), "application/json");
        }
        if (parts.length == 3 && "releases".equals(parts[2])) {
            var releases = JSON.createArrayNode();
            app.get("releases").forEach(release -> releases.add(releaseDetail(app, release)));
            return send(response, HttpResponseStatus.OK, releases, "application/json");
        }
        var release = parts.length >= 4 && "releases".equals(parts[2])
            ? findRelease(app, parts[3]) : null;
        if (release == null) {
            return notFound(response);
        }
        if (parts.length == 4) {
            return send(response, HttpResponseStatus.OK, releaseDetail(app, release),
                "application/json");
        }
        if (parts.length == 6 && "download".equals(parts[4]) && hasAsset(release, parts[5])) {
            var host = request.requestHeaders().get("Host");
            var url = "http://" + host + "/assets/" + parts[1] + "/" + parts[3] + "/" + parts[5];
            return send(response, HttpResponseStatus.OK,
                JSON.createObjectNode().put("url", url), "application/json");
        }
        return notFound(response);
    }

    private JsonNode search(QueryStringDecoder query) {
        var names = query.parameters().getOrDefault("names", List.of());
        var page = Integer.parseInt(param(query, "page", "1"));
        var size = Integer.parseInt(param(query, "size", "20"));
        var matches = applications.stream()
            .filter(app -> names.isEmpty() || names.contains(name(app)))
            .toList();
        var items = JSON.createArrayNode();
        matches.stream().skip((long) (page - 1) * size).limit(size).forEach(app -> {
            var item = JSON.createObjectNode();
            item.set("application", app.get("application"));
            item.set("publisher", app.get("publisher"));
            item.set("latestRelease", latest(app).get("release"));
            copyFlags(app, item);
            items.add(item);
        });
        var totalPages = (matches.size() + size - 1) / size;
        var result = JSON.createObjectNode()
            .put("page", page).put("size", size).put("total", matches.size())
            .put("totalPages", totalPages).put("first", page == 1)
            .put("last", page >= totalPages).put("hasNext", page < totalPages)
            .put("hasPrevious", page > 1);
        result.set("items", items);
        return result;
    }

    private JsonNode detail(JsonNode app) {
        var detail = JSON.createObjectNode();
        detail.set("application", app.get("application"));
        detail.set("publisher", app.get("publisher"));
        detail.set("readme", app.get("readme"));
        detail.set("latestRelease", releaseDetail(app, latest(app)));
        copyFlags(app, detail);
        return detail;
    }

    private JsonNode releaseDetail(JsonNode app, JsonNode release) {
        var detail = ((ObjectNode) release.deepCopy()).put("latest", release == latest(app));
        return detail;
    }

    private void copyFlags(JsonNode app, ObjectNode target) {
        for (var flag : List.of("downloadable", "bought", "availableForPurchase")) {
            target.set(flag, app.get(flag));
        }
    }

    private JsonNode find(String name) {
        return applications.stream().filter(app -> name.equals(name(app))).findFirst()
            .orElse(null);
    }

    private static JsonNode latest(JsonNode app) {
        var releases = (ArrayNode) app.get("releases");
        return releases.get(releases.size() - 1);
    }

    private static JsonNode findRelease(JsonNode app, String releaseName) {
        for (var release : app.get("releases")) {
            if (releaseName.equals(release.at("/release/metadata/name").asText())) {
                return release;
            }
        }
        return null;
    }

    private static boolean hasAsset(JsonNode release, String assetName) {
        for (var asset : release.get("assets")) {
            if (assetName.equals(asset.at("/metadata/name").asText())) {
                return true;
            }
        }
        return false;
    }

    private static String name(JsonNode app) {
        return app.at("/application/metadata/name").asText();
    }

    private static String param(QueryStringDecoder query, String name, String fallback) {
        var values = query.parameters().get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static Publisher<Void> notFound(HttpServerResponse response) {
        return response.status(HttpResponseStatus.NOT_FOUND).send();
    }

    private static Publisher<Void> send(HttpServerResponse response, HttpResponseStatus status,
        JsonNode body, String contentType) {
        try {
            var bytes = JSON.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
            return response.status(status).header("Content-Type", contentType)
                .sendByteArray(Mono.just(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
