/*
 * Reads the access token from the app settings and renews it by posting a refresh-token grant to
 * the token endpoint under the configured auth url. The browser sign-in also uses requestTokens,
 * with the same client id, to trade its code.
 */
package com.welleria.creator;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Gives the stored access token and renews it with the stored refresh token at the sign-in
 * provider's token endpoint.
 */
@Slf4j
@Component
public class AuthTokenManager {
    static final String CLIENT_ID = "deepartcreator";
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();
    private final String authUrl;

    public AuthTokenManager(@Value("${com.deepartcreator.auth.url:https://login.artmaker.example}") String authUrl) {
        this.authUrl = authUrl;
    }

    public Optional<String> findAccessToken() {
        String token = DeviceInfo.getSettings().getAuthAccessToken();
        // A blank stored token counts as none.
        return token == null || token.isBlank() ? Optional.empty() : Optional.of(token);
    }

    public boolean refreshAccessToken() {
        AppSettings settings = DeviceInfo.getSettings();
        if (!settings.hasAuthRefreshToken()) {
            // Without a refresh token nothing is sent and the caller gets false.
            return false;
        }
        try {
            // The refresh token is URL-encoded because it goes into a form body.
            JSONObject tokens = requestTokens(authUrl, "grant_type=refresh_token&client_id=" + CLIENT_ID
                    + "&refresh_token=" + URLEncoder.encode(settings.getAuthRefreshToken(), StandardCharsets.UTF_8));
            if (tokens == null) {
                return false;
            }
            // getString throws when access_token is missing, before any setting changes, and the
            // catch below then returns false.
            settings.setAuthAccessToken(tokens.getString("access_token"));
            // Keeps the old refresh token when the answer carries no new one.
            settings.setAuthRefreshToken(tokens.optString("refresh_token", settings.getAuthRefreshToken()));
            settings.save();
            return true;
        } catch (Exception e) {
            // Only the exception's class name is logged, not its message.
            log.warn("Token refresh failed ({}).", e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Posts a form to the token endpoint; null when it does not answer 200.
     */
    JSONObject requestTokens(String baseUrl, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        // Blocks the calling thread until the endpoint answers; only the connect step is bounded,
        // at 20 seconds.
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        return response.statusCode() == 200 ? new JSONObject(response.body()) : null;
    }

    String getAuthUrl() {
        return authUrl;
    }
}
