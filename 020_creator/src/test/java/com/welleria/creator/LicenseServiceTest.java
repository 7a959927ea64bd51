package com.welleria.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.welleria.creator.license.LicenseResponse;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import local.stubs.creatorhosts.CreatorHosts;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LicenseServiceTest {
    private static CreatorHosts hosts;
    private static HttpServer server;
    /**
     * Volatile because the test thread writes status and body while the server's own thread reads
     * them, and the handler writes lastPath for the test thread to read.
     */
    private static volatile int status;
    private static volatile String body;
    private static volatile String lastPath;

    @BeforeAll
    static void start() throws Exception {
        hosts = new CreatorHosts(0, "1.0.0", 1);
        // Port 0 lets the system pick a free port, read back through
        // server.getAddress().getPort(); a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            // The reply's byte length is sent as the content length, so the service reads exactly
            // the configured body, including the non-JSON one.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        hosts.stop();
        server.stop(0);
    }

    private static LicenseService service(String checkUrl) {
        return new LicenseService(new AnalyticsTracker(hosts.baseUrl() + "/collect"), checkUrl);
    }

    private static LicenseService answering(int code, String json) {
        status = code;
        body = json;
        return service("http://127.0.0.1:" + server.getAddress().getPort() + "/license/{licenseKey}/check");
    }

    @Test
    void theLicenceServerStandInRefusesAKeyWithTheMappedMessage() {
        LicenseService service = service(hosts.baseUrl() + "/api/service/license/{licenseKey}/check");

        LicenseResponse response = service.checkLicense("abcd efgh");

        assertEquals(LicenseResponse.INVALID, response);
        assertEquals("Invalid license key", LicenseService.describe(response));
        assertNull(DeviceInfo.getSettings().getLastGeneratedAt());
        assertFalse(service.isActivated());
    }

    /**
     * Each row is status|body|expected constant, and the last column is converted to the enum by
     * name. Every 402 answer is mapped by its message, with an unknown message giving UNDEFINED. A
     * 404 gives INVALID. A 200 that is not activated, a 503 and an unparseable body all give
     * UNDEFINED.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "402|{\"message\":\"LICENSE_KEY_HAS_EXPIRED\"}|EXPIRED",
        "402|{\"message\":\"LICENSE_KEY_NOT_FOUND\"}|INVALID",
        "402|{\"message\":\"LICENSE_KEY_WAS_ACTIVATED_ON_AN_ANOTHER_DEVICE\"}|IN_USE",
        "402|{\"message\":\"CANNOT_ACTIVATE_DISABLED_LICENSE\"}|DISABLED",
        "402|{\"message\":\"SOMETHING_ELSE\"}|UNDEFINED",
        "404|{}|INVALID",
        "200|{\"activated\":false}|UNDEFINED",
        "503|{}|UNDEFINED",
        "200|not json|UNDEFINED"})
    void refusalsAreMappedForTheNormalizedKey(int code, String json, LicenseResponse expected) {
        LicenseService service = answering(code, json);

        assertEquals(expected, service.checkLicense(" abcd efgh "));
        // The padded key " abcd efgh " must reach the server trimmed, upper-cased and joined with
        // a hyphen, as ABCD-EFGH.
        assertEquals("/license/ABCD-EFGH/check", lastPath);
        assertFalse(service.isActivated());
    }

    @Test
    void noServerMeansNoConnection() {
        // Loopback port 1 is used so that the call fails to connect, which must give
        // NO_CONNECTION.
        LicenseResponse offline = service("http://127.0.0.1:1/license/{licenseKey}/check").checkLicense("KEY");
        // Thread.interrupted() also clears the flag, so the interrupt does not spill into later
        // tests that run on the same thread.
        Thread.interrupted(); // LicenseService interrupts the calling thread on a network error
        assertEquals(LicenseResponse.NO_CONNECTION, offline);
        assertEquals("Please check your internet connection", LicenseService.describe(offline));
    }
}
