/*
 * Calls DeepArtClient and RemoteVersionChecker against one CreatorHosts instance shared by the
 * whole class. It covers generation and editing with a token from StandInLogin, loading the image
 * from the returned URL, error statuses carried by DeepArtApiException, and a version check whose
 * address comes from a system property.
 */
package com.welleria.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welleria.creator.platform.DeepArtApiException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import local.stubs.creatorhosts.CreatorHosts;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageApiTest {
    private static CreatorHosts hosts;
    private static DeepArtClient client;

    @BeforeAll
    static void start() throws Exception {
        hosts = new CreatorHosts(0, "1.1.0", 1);
        client = new DeepArtClient(hosts.baseUrl() + "/", "v1/images/generate");
    }

    @AfterAll
    static void stop() {
        hosts.stop();
    }

    @Test
    void aGeneratedImageIsLoadedFromTheReturnedUrl() throws Exception {
        String token = StandInLogin.tokens(hosts.baseUrl()).getString("access_token");

        // The 2:1 ratio is expected to give an image twice as wide as it is tall, 512 by 256.
        BufferedImage image = new ImageLoader().loadImage(client.generateImage(token, "a red fox", "2:1"));

        assertEquals(512, image.getWidth());
        assertEquals(256, image.getHeight());
    }

    @Test
    void anEditSendsTheSourceImageAndCreditsRunOut() throws Exception {
        String token = StandInLogin.tokens(hosts.baseUrl()).getString("access_token");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 all-black PNG, sent as a Base64 data URL, is the edit source.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String source = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());

        assertEquals(512, new ImageLoader().loadImage(client.editImage(token, "make it blue", source)).getWidth());
        // After the first edit succeeds, a second one is refused with 402 because the credits have
        // run out. A data URL carrying no image is refused with 400.
        assertEquals(402, assertThrows(DeepArtApiException.class, () -> client.editImage(token, "again", source)).statusCode());
        assertEquals(400, assertThrows(DeepArtApiException.class, () -> client.editImage(token, "again", "data:,")).statusCode());
    }

    @Test
    void anUnknownTokenIsRefusedWithItsStatus() {
        // A token the server does not know is refused with 401, and the ratio argument may be
        // null.
        assertEquals(401, assertThrows(DeepArtApiException.class, () -> client.generateImage("stale", "a fox", null)).statusCode());
    }

    @Test
    void theVersionCheckAsksTheConfiguredService() {
        System.setProperty("com.deepartcreator.version-check-url", hosts.baseUrl() + "/service/checklatestversion");
        try {
            // 1.0.0 needs an update and 1.1.0 does not, matching the version the hosts were built
            // with. An address with no service behind it also reports that an update is needed.
            assertEquals(true, RemoteVersionChecker.needsUpdate("linux", "1.0.0"));
            assertEquals(false, RemoteVersionChecker.needsUpdate("linux", "1.1.0"));
            System.setProperty("com.deepartcreator.version-check-url", hosts.baseUrl() + "/nothing-here");
            assertEquals(true, RemoteVersionChecker.needsUpdate("linux", "1.1.0"));
        } finally {
            // Cleared so the property does not leak into other tests running in the same JVM.
            System.clearProperty("com.deepartcreator.version-check-url");
        }
    }
}
