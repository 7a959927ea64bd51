/*
 * Checks the state the server keeps on disk, and when its built-in demo passwords apply. One test
 * starts the server twice on the same folder and port and compares the published keys and the cli
 * secret across the restart. Another shows that a symbolic link in place of signing-key.jwk and a
 * too-short secret file are both rejected. The last calls DemoSecurity.users directly with a
 * MockEnvironment and http or https settings to see which users and passwords result.
 */
package com.torneren.tdp.demoidentity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;

class DemoStateTest {

    /**
     * Not static, so each test starts with an empty folder.
     */
    @TempDir
    Path folder;

    String jwks(int port) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/oauth2/jwks"))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void signingKeyAndSecretsSurviveRestart() throws Exception {
        // The same port is used for both runs, so the issuer URL is the same.
        var port = DemoIdentityFlowsTest.freePort();
        String keys;
        // try-with-resources closes the first server before the second binds the same port.
        try (var first = DemoIdentityFlowsTest.start(folder, port)) {
            keys = jwks(port);
        }
        var secret = Files.readString(folder.resolve("secrets/tdp.login.cli.client-secret"));
        // A generated secret is 64 lowercase hexadecimal characters.
        assertThat(secret).matches("[0-9a-f]{64}");
        try (var second = DemoIdentityFlowsTest.start(folder, port)) {
            // Identical JWKS means the key was loaded again, not made anew.
            assertThat(jwks(port)).isEqualTo(keys);
        }
        assertThat(Files.readString(folder.resolve("secrets/tdp.login.cli.client-secret"))).isEqualTo(secret);
    }

    @Test
    void brokenStateFilesAreRefused() throws Exception {
        // The link points at a file that does not exist.
        Files.createSymbolicLink(folder.resolve("signing-key.jwk"), folder.resolve("elsewhere.jwk"));
        assertThatThrownBy(() -> SigningKey.loadOrCreate(folder)).isInstanceOf(IOException.class);

        Files.writeString(folder.resolve("tdp.login.cli.client-secret"), "short");
        // Secrets and keys both point at the temporary folder, so the short secret file is read
        // from there.
        var settings = new DemoSettings(URI.create("http://localhost"), "http://localhost", folder, folder);
        assertThatThrownBy(() -> new DemoSecurity().clients(settings, NoOpPasswordEncoder.getInstance()))
                .hasMessageContaining("tdp.login.cli.client-secret");
    }

    @Test
    void defaultPasswordsOnlyOverPlainHttpUnlessAllowed() {
        var security = new DemoSecurity();
        var encoder = NoOpPasswordEncoder.getInstance();
        var http = new DemoSettings(URI.create("http://localhost"), "", folder, folder);
        var https = new DemoSettings(URI.create("https://id.example"), "", folder, folder);

        var open = security.users(new MockEnvironment(), encoder, http);
        assertThat(open.loadUserByUsername("reader").getPassword()).isEqualTo("reader.42");

        assertThatThrownBy(() -> security.users(new MockEnvironment(), encoder, https))
                .hasMessageContaining("TDP_DEMO_ADMIN_PASSWORD");
        assertThatThrownBy(() -> security.users(new MockEnvironment()
                .withProperty("TDP_DEMO_ADMIN_PASSWORD", "admin.42"), encoder, https))
                .hasMessageContaining("TDP_DEMO_ADMIN_PASSWORD");
        // A password of only spaces is refused even over http; the message gives the allowed
        // length.
        assertThatThrownBy(() -> security.users(new MockEnvironment()
                .withProperty("TDP_DEMO_ADMIN_PASSWORD", "   "), encoder, http))
                .hasMessageContaining("1 to 256");

        // With its own admin password over https, only admin exists; the other demo users are left
        // out.
        var strict = security.users(new MockEnvironment().withProperty("TDP_DEMO_ADMIN_PASSWORD", "s3cret"), encoder, https);
        assertThat(strict.userExists("admin")).isTrue();
        assertThat(strict.userExists("reader")).isFalse();
        // This flag brings the default passwords back over https.
        var allowed = security.users(new MockEnvironment().withProperty("TDP_DEMO_ALLOW_DEFAULT_PASSWORDS", "true"),
                encoder, https);
        assertThat(allowed.loadUserByUsername("auditor").getPassword()).isEqualTo("auditor.42");
    }
}
