package com.welleria.creator;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;

/**
 * Signs in at the sign-in stand-in the way the browser and BrowserLoginService do.
 */
final class StandInLogin {
    private StandInLogin() {
    }

    static JSONObject tokens(String baseUrl) throws Exception {
        // The default HttpClient does not follow redirects, so the 3xx reply and its Location
        // header stay visible. The body is discarded.
        HttpResponse<Void> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl
                + "/authorize?state=s&redirect_uri=http://127.0.0.1:9/callback")).build(), HttpResponse.BodyHandlers.discarding());
        String location = redirect.headers().firstValue("Location").orElseThrow();
        // The regex keeps only the code parameter's value: ".../callback?code=abc&state=s" gives
        // "abc". If there is no match, the whole location comes back unchanged.
        String code = location.replaceAll(".*code=([^&]+).*", "$1");
        // The code is exchanged through AuthTokenManager, the same path the application uses.
        return new AuthTokenManager(baseUrl).requestTokens(baseUrl, "grant_type=authorization_code&code=" + code);
    }
}
