/*
 * Drives the service's REST endpoints over real HTTP against the running application, sharing one
 * database connection named "rest" that is opened before all tests and closed after them. Every
 * request goes through post, which stores the HTTP status in a field and returns the parsed body.
 * A status check therefore belongs right after the call that set it. The tests cover paged
 * queries, updates, health, chunked streaming that expires after close, and the status codes and
 * messages of error responses.
 */
package com.db2.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {PgTestData.URL_PREFIX, "db2service.jsonrpc.port=19431"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class Db2ControllerTest {

    // Spring Boot fills this with the port it chose for RANDOM_PORT, and uri uses it to build
    // every request address.
    @Value("${local.server.port}")
    private int port;

    private final HttpClient http = HttpClient.newHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();
    // Holds the status of the most recent post only, so each read must come before the next post
    // overwrites it.
    private int status;

    @BeforeAll
    void connect() throws Exception {
        PgTestData.reset();
        // 5432 is the database port, not the service port. The response body is passed as the
        // failure message, so a failed connect shows the reason.
        JsonNode r = post("/connect", connection("rest", PgTestData.PASSWORD, 5432));
        assertEquals(200, status, r.toString());
    }

    @AfterAll
    void disconnect() throws Exception {
        post("/disconnect", Map.of("connectionId", "rest"));
    }

    @Test
    void queriesPagesAndExecutes() throws Exception {
        // Offset 3 and pageSize 2 skip the first three rows in id order, so the page is expected
        // to hold ids 4 and 5.
        JsonNode page = post("/query", Map.of("connectionId", "rest",
                "sql", "SELECT id, name FROM db2test.items ORDER BY id", "pageSize", 2, "offset", 3));
        assertEquals(2, page.get("data").size());
        assertEquals(4, page.get("data").get(0).get("id").asInt());
        assertEquals("item 5", page.get("data").get(1).get("name").asText());
        String shown = post("/query", Map.of("connectionId", "rest", "sql",
                "SELECT TIMESTAMPTZ '2024-01-01 10:00:00.5+00' AS t")).get("data").get(0).get("t").asText();
        // The hour and offset depend on the session time zone, so the pattern accepts any hh:mm
        // and a +hh or +hh:mm offset. It still demands the six fractional digits .500000.
        assertTrue(shown.matches(".* \\d\\d:\\d\\d:00\\.500000[+-]\\d\\d(:\\d\\d)?"), shown);

        JsonNode executed = post("/query/execute", Map.of("connectionId", "rest",
                "sql", "UPDATE db2test.items SET name = name WHERE id <= 3"));
        // WHERE id <= 3 matches ids 1 to 3, so rowCount is expected to be 3 even though no value
        // changes.
        assertEquals(3, executed.get("data").get("rowCount").asInt());

        // Health is fetched with a plain GET, so status is not updated by this call.
        JsonNode health = mapper.readTree(http.send(HttpRequest.newBuilder(uri("/health")).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        assertEquals("ok", health.get("status").asText());
        assertTrue(health.get("activeConnections").asInt() >= 1);
    }

    @Test
    void streamsInChunksUntilClosed() throws Exception {
        // With chunkSize 10 over 25 rows, start returns ids 1-10, the first next 11-20, and the
        // second next 21-25, with hasMore false and currentPosition 25.
        JsonNode start = post("/query/select/start", Map.of("executionId", "s1", "connectionId", "rest",
                "sql", "SELECT id, data FROM db2test.items ORDER BY id", "chunkSize", 10)).get("data");
        assertEquals(10, start.get("rows").size());
        assertTrue(start.get("hasMore").asBoolean());
        // The data column is expected to arrive as a marker string containing __db2Lob=true
        // instead of the value itself.
        assertTrue(start.get("rows").get(0).get("data").asText().contains("__db2Lob=true"));

        post("/query/select/next", Map.of("executionId", "s1", "chunkSize", 10));
        JsonNode last = post("/query/select/next", Map.of("executionId", "s1", "chunkSize", 10)).get("data");
        assertEquals(5, last.get("rows").size());
        assertEquals(21, last.get("rows").get(0).get("id").asInt());
        assertFalse(last.get("hasMore").asBoolean());
        assertEquals(25, last.get("currentPosition").asInt());

        post("/query/select/close", Map.of("executionId", "s1"));
        // After close, the executionId is unknown and the endpoint is expected to answer 410 with
        // SESSION_EXPIRED.
        JsonNode gone = post("/query/select/next", Map.of("executionId", "s1"));
        assertEquals(410, status);
        assertEquals("SESSION_EXPIRED", gone.get("error").asText());
    }

    @Test
    void errorsGiveErrorResponses() throws Exception {
        JsonNode syntax = post("/query", Map.of("connectionId", "rest", "sql", "SELEC id FROM db2test.items"));
        assertEquals(500, status);
        assertFalse(syntax.get("success").asBoolean());
        assertTrue(syntax.get("error").asText().contains("syntax error"), syntax.toString());

        // An unknown connectionId gives 404, distinct from the 500 given for an SQL error.
        post("/query", Map.of("connectionId", "missing", "sql", "SELECT 1"));
        assertEquals(404, status);

        // 70000 is above 65535, so the request is rejected with 400 and a fixed message.
        JsonNode badPort = post("/connect", connection("bad", PgTestData.PASSWORD, 70000));
        assertEquals(400, status);
        assertEquals("Port must be between 1 and 65535", badPort.get("error").asText());

        JsonNode badPassword = post("/testconnect", connection("t", "wrong", 5432));
        assertEquals(500, status);
        assertTrue(badPassword.get("error").asText().startsWith("Authentication failed"), badPassword.toString());

        // Type JKS against a .p12 truststore path is the mismatch that yields 400.
        Map<String, Object> ssl = connection("t", PgTestData.PASSWORD, 5432);
        ssl.putAll(Map.of("sslEnabled", true, "sslCertificateType", "JKS", "sslTrustStorePath", "/certs/trust.p12"));
        JsonNode mismatch = post("/testconnect", ssl);
        assertEquals(400, status);
        assertEquals("Certificate type does not match the truststore file extension", mismatch.get("error").asText());
    }

    // Map.of is immutable, so it is copied into a HashMap to let callers add the SSL keys.
    private Map<String, Object> connection(String id, String password, int dbPort) {
        return new java.util.HashMap<>(Map.of("id", id, "host", PgTestData.HOST, "port", dbPort,
                "database", PgTestData.DATABASE, "username", PgTestData.USER, "password", password,
                "customProperties", PgTestData.PROPERTIES));
    }

    private URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    // Posts body as JSON, records the status code in status, and parses the response body whatever
    // the status is.
    private JsonNode post(String path, Object body) throws Exception {
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(uri(path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body))).build(),
                HttpResponse.BodyHandlers.ofString());
        status = response.statusCode();
        return mapper.readTree(response.body());
    }
}
