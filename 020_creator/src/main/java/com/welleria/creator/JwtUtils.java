/*
 * Reads the preferred_username claim by Base64url-decoding the second dot-separated segment of a
 * JWT and parsing it as JSON. A null token, fewer than two segments, bad Base64, non-JSON text, or
 * a missing or blank claim each gives an empty Optional.
 */
package com.welleria.creator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads claims from the payload of a JWT; the signature is not checked.
 */
public final class JwtUtils {
    private JwtUtils() {
    }

    public static Optional<String> extractPreferredUsername(String jwt) {
        if (jwt == null) {
            return Optional.empty();
        }
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return Optional.empty();
        }
        try {
            // The URL decoder accepts segments without '=' padding, which is how JWTs carry them.
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String name = new JSONObject(payload).optString("preferred_username", "");
            return name.isBlank() ? Optional.empty() : Optional.of(name);
        } catch (IllegalArgumentException | JSONException e) {
            return Optional.empty();
        }
    }
}
