/*
 * Posts a prompt as JSON to a configured image backend, for either generation or editing, and
 * returns the image URL found in the reply. The constructors normalise the base URL and both
 * paths, so that joining them always gives exactly one slash. Both public request methods build a
 * JSON body and share postRequest. postRequest sends it with a bearer token and turns a non-2xx
 * status, an unparsable body, or a missing or blank "url" field into a DeepArtApiException that
 * carries the HTTP status. Through @SneakyThrows, transport I/O and interruption failures from
 * send leave unchecked.
 */
package com.welleria.creator;

import com.welleria.creator.platform.DeepArtApiException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * HTTP client for the image generation backend endpoints.
 */
@Slf4j
@Component
public class DeepArtClient {
    /**
     * One shared client for all requests: the Spring constructor builds it with a 20-second
     * connect timeout, while the package-private constructors accept one from outside.
     */
    private final HttpClient httpClient;
    private final String baseUrl;
    private final String generatePath;
    private final String editPath;

    /**
     * Each injected property falls back to the value after its colon when it is not configured.
     */
    @Autowired
    public DeepArtClient(
            @Value("${com.deepartcreator.platform.base-url:https://api.artmaker.example}") String baseUrl,
            @Value("${com.deepartcreator.platform.generate-image-path:/v1/images/generate}") String generatePath,
            @Value("${com.deepartcreator.platform.edit-image-path:/v1/images/edit}") String editPath
    ) {
        this(
                HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(20))
                        .build(),
                baseUrl,
                generatePath,
                editPath
        );
    }

    /**
     * The three-string call goes through the Spring constructor, so this one also builds its own
     * client, and the edit path is fixed to the default.
     */
    public DeepArtClient(String baseUrl, String generatePath) {
        this(baseUrl, generatePath, "/v1/images/edit");
    }

    DeepArtClient(HttpClient httpClient, String baseUrl, String generatePath) {
        this(httpClient, baseUrl, generatePath, "/v1/images/edit");
    }

    DeepArtClient(HttpClient httpClient, String baseUrl, String generatePath, String editPath) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.generatePath = generatePath.startsWith("/") ? generatePath : "/" + generatePath;
        this.editPath = editPath.startsWith("/") ? editPath : "/" + editPath;
    }

    /**
     * URI.create throws IllegalArgumentException when the returned text is not a valid URI.
     */
    public URI generateUri(String token, String prompt, String aspectRatio) {
        return URI.create(generateImage(token, prompt, aspectRatio));
    }

    public String generateImage(String token, String prompt, String aspectRatio) {
        JSONStringer json = new JSONStringer();
        json.object();
        json.key("prompt").value(prompt);
        // A null or blank ratio leaves the key out of the body entirely instead of sending an
        // empty value.
        if (aspectRatio != null && !aspectRatio.isBlank()) {
            json.key("aspectRatio").value(aspectRatio);
        }
        json.endObject();
        return postRequest(token, generatePath, json.toString());
    }

    public String editImage(String token, String prompt, String sourceImage) {
        String body = new JSONStringer()
                .object()
                .key("prompt").value(prompt)
                .key("sourceImage").value(sourceImage)
                .endObject()
                .toString();
        return postRequest(token, editPath, body);
    }

    @SneakyThrows
    private String postRequest(String token, String path, String body) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(baseUrl + path))
                .timeout(Duration.ofMinutes(3))
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .header("Accept", "*/*")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();

        // Blocks until the whole body arrives, or until the 3-minute request timeout set above
        // expires.
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        int statusCode = response.statusCode();
        // The default HttpClient does not follow redirects, so a 301 is rejected here. A 204
        // passes this check, but its empty body then fails JSON parsing below.
        if (statusCode < 200 || statusCode >= 300) {
            throw new DeepArtApiException(statusCode, "Artmaker API request failed with status " + statusCode + ".");
        }

        Object value;
        try {
            // opt yields null for an absent key, so a missing url reaches the check below instead
            // of throwing. A body that is not a JSON object throws JSONException.
            JSONObject result = new JSONObject(response.body());
            value = result.opt("url");
        } catch (JSONException e) {
            throw new DeepArtApiException(statusCode, "Artmaker API returned an invalid response.");
        }

        // The pattern binds url only for a String, so a numeric value or JSON null counts as
        // missing.
        if (!(value instanceof String url) || url.isBlank()) {
            throw new DeepArtApiException(statusCode, "Artmaker API response did not include an image URL.");
        }

        log.info("Artmaker API generated image URL received.");
        // Trimming keeps surrounding whitespace from breaking URI.create in generateUri.
        return url.trim();
    }
}
