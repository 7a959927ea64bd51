/*
 * Posts each usage event as one JSON object holding the client id, category, action, label and a
 * params object, without waiting for the answer. The client id is created once as a random UUID
 * and saved in the app settings, so later events carry the same one.
 */
package com.welleria.creator;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sends usage events, with the stored tracking id, to the analytics service as JSON. Sending
 * runs in the background, and a failure is only logged.
 */
@Slf4j
@Component
public class AnalyticsTracker {
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private final String url;

    public AnalyticsTracker(@Value("${com.deepartcreator.analytics.url:https://analytics.artmaker.example/collect}") String url) {
        this.url = url;
    }

    /**
     * Returns a mutable, insertion-ordered map, so callers can add further parameters after the
     * first.
     */
    public static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(key, value);
        return params;
    }

    public static Map.Entry<String, Object> param(String key, Object value) {
        // Map.entry rejects null, so a null value is sent as an empty string.
        return Map.entry(key, value == null ? "" : value);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, Map.of());
    }

    public void trackEvent(String category, String action, String label, Map<String, Object> params) {
        AppSettings settings = DeviceInfo.getSettings();
        // The first event that finds no id creates one and saves it at once.
        if (settings.getTrackingId() == null) {
            settings.setTrackingId(UUID.randomUUID().toString());
            settings.save();
        }
        JSONObject event = new JSONObject()
                .put("clientId", settings.getTrackingId())
                .put("category", category)
                .put("action", action)
                .put("label", label)
                .put("params", new JSONObject(params));
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(event.toString()))
                    .build();
            // sendAsync returns at once; the response body is discarded, and only a send that
            // fails, such as a connect timeout after 5 seconds, is logged.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                    .exceptionally(e -> {
                        log.debug("Analytics event not sent: {}", e.toString());
                        return null;
                    });
        } catch (RuntimeException e) {
            // Catches errors raised while building the request, e.g. URI.create rejecting a
            // malformed url.
            log.debug("Analytics event not sent: {}", e.toString());
        }
    }

    @SafeVarargs
    public final void track(String category, String action, String label, Map.Entry<String, Object>... params) {
        // Entries keep their argument order, and a repeated key keeps its last value; with no
        // entries the event has an empty params object.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params) {
            map.put(param.getKey(), param.getValue());
        }
        trackEvent(category, action, label, map);
    }
}
