/*
 * Signs in by opening the provider's authorize page in the browser, with a redirect to a one-off
 * HTTP server on a loopback port. The callback checks the state value, trades the code for tokens
 * through AuthTokenManager and completes the returned future with a success or failure result. The
 * server stops once that future completes or times out after five minutes.
 */
package com.welleria.creator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Signs in through the browser: opens the provider's authorize page with a redirect to a
 * loopback port, takes the code from that redirect and trades it for tokens.
 */
@Slf4j
@Component
public class BrowserLoginService {
    private final AuthTokenManager tokens;
    private final MainStageInitializer mainStageInitializer;

    public BrowserLoginService(AuthTokenManager tokens, MainStageInitializer mainStageInitializer) {
        this.tokens = tokens;
        this.mainStageInitializer = mainStageInitializer;
    }

    public CompletableFuture<LoginResult> loginAsync() {
        CompletableFuture<LoginResult> result = new CompletableFuture<>();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            return CompletableFuture.completedFuture(LoginResult.failure("Login failed."));
        }
        // A random state for each sign-in; a callback whose state differs or that lacks a code
        // ends in failure.
        String state = UUID.randomUUID().toString();
        String redirectUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
        // The handler answers the browser first, so the page appears while the token exchange is
        // still running on the server's own thread.
        server.createContext("/callback", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] page = "Sign-in complete. You can close this window.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            if (!state.equals(query.get("state")) || query.get("code") == null) {
                result.complete(LoginResult.failure("Login failed."));
                return;
            }
            try {
                // The redirect_uri sent here must match the one in the authorize url, so both use
                // the same string.
                JSONObject answer = tokens.requestTokens(tokens.getAuthUrl(), "grant_type=authorization_code&client_id="
                        + AuthTokenManager.CLIENT_ID + "&code=" + URLEncoder.encode(query.get("code"), StandardCharsets.UTF_8)
                        + "&redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8));
                // Refresh and id tokens are optional in the answer and are passed on as null when
                // absent.
                result.complete(answer == null ? LoginResult.failure("Login failed.") : LoginResult.success(new UserInfo(
                        answer.getString("access_token"), answer.optString("refresh_token", null), answer.optString("id_token", null))));
            } catch (Exception e) {
                result.complete(LoginResult.failure("Login failed."));
            }
        });
        server.start();
        String authorizeUrl = tokens.getAuthUrl() + "/authorize?response_type=code&scope=openid&client_id=" + AuthTokenManager.CLIENT_ID
                + "&state=" + state + "&redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);
        log.info("Opening the sign-in page: {}", authorizeUrl);
        mainStageInitializer.getApplication().getHostServices().showDocument(authorizeUrl);
        // orTimeout fails the future with a TimeoutException after five minutes; whenComplete
        // stops the server on either outcome, and a late callback finds the future already
        // complete.
        return result.orTimeout(5, TimeUnit.MINUTES).whenComplete((r, e) -> server.stop(0));
    }

    /**
     * Splits on &, keeps pairs whose name is not empty and URL-decodes only the value; e.g.
     * code=a%2Fb&state=x gives code a/b and state x, and a repeated name keeps its last value.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
