/*
 * Tests that TokenStore keeps settings, login and the generated-image total across new instances
 * on the same Preferences node, and that JwtUtils reads preferred_username from an ID token's
 * payload. Each persistence test uses a uniquely named node and removes it at the end.
 */
package com.welleria.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void settingsAndTheLoginSurviveARestartAndLogoutRemovesIt() throws Exception {
        // A random node name keeps runs and tests from sharing stored values.
        Preferences node = Preferences.userRoot().node("creator-test-" + UUID.randomUUID());
        TokenStore settings = new TokenStore(node);
        assertEquals(1024, settings.getResolution());
        settings.setResolution(512);
        settings.setAuthAccessToken("access");
        settings.setAuthRefreshToken("refresh");
        settings.setAuthEmail("demo@localhost");
        settings.save();
        // Flushes to the backing store before a new instance reads the node.
        node.flush();

        // A new instance on the same node stands for an application restart.
        TokenStore restarted = new TokenStore(node);
        assertEquals(512, restarted.getResolution());
        assertEquals("refresh", restarted.getAuthRefreshToken());
        assertTrue(restarted.hasAuthRefreshToken());

        // Logout clears the stored tokens, so a later instance finds no refresh token and a null
        // access token.
        restarted.clearAuth();
        restarted.save();
        TokenStore loggedOut = new TokenStore(node);
        assertFalse(loggedOut.hasAuthRefreshToken());
        assertNull(loggedOut.getAuthAccessToken());
        node.removeNode();
    }

    @Test
    void theTotalOfGeneratedImagesSurvivesARestart() throws Exception {
        Preferences node = Preferences.userRoot().node("creator-test-" + UUID.randomUUID());
        TokenStore settings = new TokenStore(node);
        settings.setNumImages(2);
        settings.setBatchSize(3);
        settings.recordGeneration();

        // The recorded total is 2 images times batch size 3, which is 6.
        assertEquals(6, new TokenStore(node).getTotalImagesGenerated());
        node.removeNode();
    }

    @Test
    void thePreferredUsernameIsReadFromTheIdToken() {
        // Builds header.payload. with an empty signature; the payload is unpadded base64url, the
        // encoding used for JWT segments.
        String payload = Base64Url.encode("{\"preferred_username\":\"demo@localhost\"}");
        assertEquals("demo@localhost", JwtUtils.extractPreferredUsername("e30." + payload + ".").orElseThrow());
        assertTrue(JwtUtils.extractPreferredUsername("e30." + Base64Url.encode("{}") + ".").isEmpty());
        // A string without the dot-separated parts gives an empty Optional rather than an
        // exception.
        assertTrue(JwtUtils.extractPreferredUsername("not-a-jwt").isEmpty());
    }

    private static final class Base64Url {
        static String encode(String text) {
            // getBytes uses the platform charset, which is enough for the ASCII JSON used here.
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes());
        }
    }
}
