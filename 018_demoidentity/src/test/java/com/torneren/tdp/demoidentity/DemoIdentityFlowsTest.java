/*
 * Runs the identity server once for the whole class and drives its OAuth2 and OpenID flows over
 * HTTP, as a browser and as clients would. startApp picks a free port, creates secrets and keys
 * folders under the class's temporary folder and boots the app with its issuer on that port. Every
 * test then shares that one server and the client secrets it writes, which secret reads back from
 * disk. The browser field keeps cookies, so within a test the session made by signIn carries over
 * to /oauth2/authorize. The static start and freePort helpers are also used by DemoStateTest to
 * run the server on a folder of its own.
 */
package com.torneren.tdp.demoidentity;

import static org.assertj.core.api.Assertions.assertThat;

import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.SignedJWT;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.server.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/** Starts the program on a free port with temporary folders and runs its flows over HTTP. */
class DemoIdentityFlowsTest {

    /**
     * Redirect URI of the tdp-ai client. Nothing needs to listen there, because the test reads the
     * code from the 302's Location header instead of following it.
     */
    static final String AI_REDIRECT = "http://localhost:33418/callback";
    /**
     * Passed as tdp.demo.workbench. A sign-in with no pending authorize request redirects to a URL
     * under it, as workbenchSignInAndRotatingRefresh checks.
     */
    static final String WORKBENCH = "http://localhost:18080";

    /**
     * Static, so the single server's secrets and signing key live in one folder for all tests of
     * the class.
     */
    @TempDir
    static Path folder;
    static ConfigurableApplicationContext app;
    static String base;

    /**
     * Starts the app with issuer, workbench and both folders as command-line arguments. The issuer
     * is built from the same port, so discovery and tokens name the URL the tests call.
     */
    static ConfigurableApplicationContext start(Path folder, int port) throws Exception {
        Files.createDirectories(folder.resolve("secrets"));
        Files.createDirectories(folder.resolve("keys"));
        var context = SpringApplication.run(DemoIdentity.class, "--server.port=" + port,
                "--tdp.demo.issuer=http://localhost:" + port, "--tdp.demo.workbench=" + WORKBENCH,
                "--tdp.demo.secrets=" + folder.resolve("secrets"), "--tdp.demo.key-directory=" + folder.resolve("keys"));
        // The issuer was built from the requested port, so the server must really be listening on
        // that port.
        assertThat(((WebServerApplicationContext) context).getWebServer().getPort()).isEqualTo(port);
        return context;
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket is closed again so the app
        // can bind that port.
        try (var socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    static void startApp() throws Exception {
        var port = freePort();
        app = start(folder, port);
        base = "http://localhost:" + port;
    }

    @AfterAll
    static void stopApp() {
        app.close();
    }

    /**
     * Keeps session cookies between requests. HttpClient does not follow redirects by default, so
     * a 302 reaches location() as it is.
     */
    final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    HttpResponse<String> get(String url) throws Exception {
        // A path starting with "/" is resolved against base; an absolute URL such as the authorize
        // URL in mcpClientSignsInWithPkce is used as given.
        return browser.send(HttpRequest.newBuilder(URI.create(url.startsWith("/") ? base + url : url))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> post(String path, String basicAuth, Map<String, String> form) throws Exception {
        // Only the values are URL-encoded, so keys must already be URL-safe; for example
        // Map.of("grant_type", "client_credentials") becomes "grant_type=client_credentials".
        var body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        var request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded");
        if (basicAuth != null) {
            // HTTP Basic client authentication. basicAuth is "clientId:secret", and a null
            // basicAuth sends no header, as a public client does.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes()));
        }
        return browser.send(request.POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static String location(HttpResponse<String> response) {
        // Returns the Location header as given, which may be relative ("/login") or absolute (the
        // client's redirect URI).
        assertThat(response.statusCode()).isEqualTo(302);
        return response.headers().firstValue("Location").orElseThrow();
    }

    static String secret(String name) throws Exception {
        // For example, secret("cli") reads secrets/tdp.login.cli.client-secret.
        return Files.readString(folder.resolve("secrets/tdp.login." + name + ".client-secret"));
    }

    static Map<String, Object> json(HttpResponse<String> response) throws Exception {
        // The body is the failure description, so a rejected token request shows the server's
        // error.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSONObjectUtils.parse(response.body());
    }

    static Map<String, Object> claims(Map<String, Object> tokens) throws Exception {
        // Reads the claims of the access token without checking its signature. The asserts compare
        // aud with a one-element list.
        return SignedJWT.parse((String) tokens.get("access_token")).getJWTClaimsSet().getClaims();
    }

    /** Fetches the login page and signs in; returns the redirect that follows. */
    String signIn(String username, String password) throws Exception {
        var page = get("/login").body();
        // Takes the hidden _csrf value from the login form. Because the page is fetched with the
        // same cookie-keeping client, the token and the session cookie come from the same GET.
        var csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(page);
        assertThat(csrf.find()).isTrue();
        // Returns the 302 target after the login POST: "/login?error" on bad credentials,
        // otherwise wherever the server sends the user next.
        return location(post("/login", null, Map.of("username", username, "password", password, "_csrf", csrf.group(1))));
    }

    static String challenge(String verifier) throws Exception {
        // PKCE S256: the SHA-256 of the verifier's ASCII bytes, base64url-encoded without padding;
        // the 32-byte digest gives 43 characters.
        var digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    static String code(String redirect) {
        var matcher = Pattern.compile("[?&]code=([^&]+)").matcher(redirect);
        assertThat(matcher.find()).as(redirect).isTrue();
        return matcher.group(1);
    }

    @Test
    void clientCredentialsTokenIntrospectAndRevoke() throws Exception {
        // The Basic credentials are the client id and its generated secret joined by ":".
        var cli = "tdp-cli:" + secret("cli");
        var tokens = json(post("/oauth2/token", cli, Map.of("grant_type", "client_credentials")));
        // A client-credentials token names the client itself as sub and azp and carries that
        // client's role.
        assertThat(claims(tokens)).containsEntry("sub", "tdp-cli").containsEntry("azp", "tdp-cli")
                .containsEntry("aud", java.util.List.of("tdp-demo-api"))
                .containsEntry("roles", java.util.List.of("Admin"));
        var designer = json(post("/oauth2/token", "tdp-designer-jobs:" + secret("designer-jobs"),
                Map.of("grant_type", "client_credentials")));
        // Roles depend on the client: tdp-cli gets Admin, tdp-designer-jobs gets Auditor.
        assertThat(claims(designer)).containsEntry("roles", java.util.List.of("Auditor"));

        // A made-up secret of the same 64-character form is answered with 401.
        assertThat(post("/oauth2/token", "tdp-cli:" + "0".repeat(64), Map.of("grant_type", "client_credentials"))
                .statusCode()).isEqualTo(401);

        var token = Map.of("token", (String) tokens.get("access_token"));
        // The order matters: the token is active, is revoked, and the same introspection then
        // reports it inactive.
        assertThat(json(post("/oauth2/introspect", cli, token))).containsEntry("active", true);
        assertThat(post("/oauth2/revoke", cli, token).statusCode()).isEqualTo(200);
        assertThat(json(post("/oauth2/introspect", cli, token))).containsEntry("active", false);
    }

    @Test
    void mcpClientSignsInWithPkce() throws Exception {
        // Two UUIDs joined by "-" make 36 + 1 + 36 = 73 characters, which lies inside PKCE's 43 to
        // 128.
        var verifier = UUID.randomUUID() + "-" + UUID.randomUUID();
        var authorize = base + "/oauth2/authorize?response_type=code&client_id=tdp-ai&scope=openid&state=s1"
                + "&redirect_uri=" + AI_REDIRECT + "&code_challenge=" + challenge(verifier)
                + "&code_challenge_method=S256";
        // Without a session, the authorize request is sent to the login page.
        assertThat(location(get(authorize))).isEqualTo(base + "/login");

        var page = get("/login").body();
        // The page lists the demo users, and no template placeholder "{{" is left unrendered.
        assertThat(page).contains("<code>admin</code>, <code>auditor</code>, <code>reader</code>")
                .doesNotContain("{{");
        assertThat(signIn("auditor", "wrong")).isEqualTo("/login?error");
        assertThat(get("/login?error").body()).contains("Incorrect username or password.");

        // Its redirect is ignored; authorize is requested again, now with the signed-in session.
        signIn("auditor", "auditor.42");
        var redirect = location(get(authorize));
        // The code comes back on the registered redirect URI, with the client's state at the end.
        assertThat(redirect).startsWith(AI_REDIRECT + "?code=").endsWith("&state=s1");
        // tdp-ai is public: no Basic header, client_id in the form, and the verifier that proves
        // the code.
        var tokens = json(post("/oauth2/token", null, Map.of("grant_type", "authorization_code",
                "client_id", "tdp-ai", "code", code(redirect), "redirect_uri", AI_REDIRECT, "code_verifier", verifier)));
        assertThat(claims(tokens)).containsEntry("sub", "auditor").containsEntry("azp", "tdp-ai")
                .containsEntry("aud", java.util.List.of("tdp-demo-api"))
                .containsEntry("roles", java.util.List.of("Auditor"));
        // This client gets no refresh token.
        assertThat(tokens).doesNotContainKey("refresh_token");

        var userinfo = browser.send(HttpRequest.newBuilder(URI.create(base + "/userinfo"))
                .header("Authorization", "Bearer " + tokens.get("access_token")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(json(userinfo)).containsEntry("sub", "auditor");
        // RP-initiated logout with the ID token as hint ends at "/".
        assertThat(location(get("/connect/logout?id_token_hint=" + tokens.get("id_token")))).isEqualTo("/");
    }

    @Test
    void workbenchSignInAndRotatingRefresh() throws Exception {
        // With no pending authorize request, a signed-in admin is sent to the workbench's login
        // start.
        assertThat(signIn("admin", "admin.42")).isEqualTo(WORKBENCH + "/gateway/api/v1/login/start");
        var verifier = UUID.randomUUID() + "-" + UUID.randomUUID();
        var callback = WORKBENCH + "/gateway/login/oauth2/code/workbench";
        var redirect = location(get("/oauth2/authorize?response_type=code&client_id=tdp-workbench&scope=openid"
                + "&redirect_uri=" + callback + "&code_challenge=" + challenge(verifier) + "&code_challenge_method=S256"));
        // tdp-workbench is confidential, so it sends PKCE and also authenticates with its secret.
        var workbench = "tdp-workbench:" + secret("workbench");
        var tokens = json(post("/oauth2/token", workbench, Map.of("grant_type", "authorization_code",
                "code", code(redirect), "redirect_uri", callback, "code_verifier", verifier)));
        assertThat(claims(tokens)).containsEntry("roles", java.util.List.of("Admin"));

        var refresh = Map.of("grant_type", "refresh_token", "refresh_token", (String) tokens.get("refresh_token"));
        assertThat(claims(json(post("/oauth2/token", workbench, refresh))))
                .containsEntry("sub", "admin").containsEntry("azp", "tdp-workbench");
        // Reusing the same refresh token is refused with 400: once used, it no longer counts.
        assertThat(post("/oauth2/token", workbench, refresh).statusCode()).isEqualTo(400);
    }

    @Test
    void publicDiscoveryAndEverythingElseClosed() throws Exception {
        // The discovery issuer is exactly the tdp.demo.issuer given at start.
        assertThat(json(get("/.well-known/openid-configuration"))).containsEntry("issuer", base);
        // The JWKS holds the RSA public key only; the private exponent "d" never appears.
        assertThat(get("/oauth2/jwks").body()).contains("\"kty\":\"RSA\"").doesNotContain("\"d\"");
        assertThat(get("/login.css").statusCode()).isEqualTo(200);
        assertThat(get("/actuator/health").body()).contains("UP");
        // Other actuator endpoints need a login and redirect to it.
        assertThat(location(get("/actuator/env"))).isEqualTo("/login");
    }
}
