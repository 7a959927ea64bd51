package com.db2.service.jsonrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.db2.service.PgTestData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {PgTestData.URL_PREFIX, "db2service.jsonrpc.port=19431"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JsonRpcServerTest {

    @Autowired
    private JsonRpcServer server;

    private final ObjectMapper mapper = new ObjectMapper();
    private Socket socket;
    private PrintWriter out;
    private BufferedReader in;
    private int nextId;

    @BeforeAll
    void connect() throws Exception {
        PgTestData.reset();
        socket = new Socket("127.0.0.1", server.getPort());
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Map<String, Object> params = new LinkedHashMap<>(Map.of("connectionId", "rpc", "host", PgTestData.HOST,
                "port", PgTestData.PORT, "database", PgTestData.DATABASE, "username", PgTestData.USER,
                "password", PgTestData.PASSWORD, "customProperties", PgTestData.PROPERTIES));
        assertTrue(call("connect", params).get("result").get("success").asBoolean());
    }

    @AfterAll
    void disconnect() throws Exception {
        call("disconnect", Map.of("connectionId", "rpc"));
        socket.close();
    }

    @Test
    void schemaBrowserReadsSyscat() throws Exception {
        JsonNode schemas = call("getSchemas", Map.of("connectionId", "rpc", "filter", "db2t%")).get("result");
        assertEquals("db2test", schemas.get("schemas").get(0).get("name").asText());
        assertEquals(PgTestData.USER, schemas.get("schemas").get(0).get("owner").asText());

        JsonNode tables = call("getTables", Map.of("connectionId", "rpc", "schema", "db2test")).get("result");
        assertEquals(2, tables.get("tables").size());
        assertEquals("items", tables.get("tables").get(0).get("name").asText());
        assertEquals("TABLE", tables.get("tables").get(0).get("type").asText());

        JsonNode columns = call("getTableColumns", Map.of("connectionId", "rpc", "schema", "db2test",
                "table", "items")).get("result").get("columns");
        assertEquals("id", columns.get(0).get("name").asText());
        assertFalse(columns.get(0).get("nullable").asBoolean());
        assertEquals("VARCHAR", columns.get(1).get("type").asText());
        assertEquals(40, columns.get(1).get("length").asInt());
    }

    @Test
    void streamingPreviewsAndFetchesLobs() throws Exception {
        JsonNode data = call("db2/query/select/start", Map.of("executionId", "lob", "connectionId", "rpc",
                "sql", "SELECT id, doc, data FROM db2test.items WHERE id IN (1, 25) ORDER BY id", "chunkSize", 1))
                .get("result").get("data");
        assertTrue(data.get("hasMore").asBoolean());
        JsonNode doc = data.get("rows").get(0).get("doc");
        assertEquals("XML", doc.get("lobType").asText());
        assertEquals("<item n=\"1\">xxxxxxxxxxxxxxxxxx\u2026", doc.get("preview").asText());
        JsonNode bin = data.get("rows").get(0).get("data");
        assertEquals("hex", bin.get("encoding").asText());
        assertEquals(42, bin.get("sizeBytes").asInt());
        assertEquals(0, bin.get("locator").get("rowIndex").asInt());

        JsonNode next = call("db2/query/select/next", Map.of("executionId", "lob")).get("result").get("data");
        assertEquals("<Empty XML>", next.get("rows").get(0).get("doc").get("preview").asText());
        assertFalse(next.get("hasMore").asBoolean());

        JsonNode lob = call("db2/lob/fetch", Map.of("executionId", "lob", "rowIndex", 0, "columnName", "data"))
                .get("result").get("data");
        assertEquals(42, Base64.getDecoder().decode(lob.get("content").asText()).length);
        JsonNode xml = call("db2/lob/fetch", Map.of("executionId", "lob", "rowIndex", 0, "columnName", "doc"))
                .get("result").get("data");
        assertEquals("<item n=\"1\">" + "x".repeat(40) + "</item>", xml.get("content").asText());

        call("db2/query/select/close", Map.of("executionId", "lob"));
        assertEquals(-32603, call("db2/lob/fetch", Map.of("executionId", "lob", "rowIndex", 0,
                "columnName", "doc")).get("error").get("code").asInt());
    }

    @Test
    void exportsToCsvJsonAndTable(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("items.csv");
        JsonNode csvResult = call("db2/streamingExportToCSV", Map.of("connectionId", "rpc", "schema", "db2test",
                "tableName", "items", "outputPath", csv.toString())).get("result");
        assertEquals(25, csvResult.get("rowCount").asInt());
        String firstRow = Files.readAllLines(csv).get(1);
        assertTrue(firstRow.startsWith("1,item 1,\"<item n=\"\"1\"\">"), firstRow);

        Path json = dir.resolve("items.json");
        call("db2/streamingExportToJSON", Map.of("connectionId", "rpc", "schema", "db2test",
                "tableName", "items", "outputPath", json.toString()));
        JsonNode rows = mapper.readTree(json.toFile());
        assertEquals(25, rows.size());
        assertEquals("item 2", rows.get(1).get("name").asText());
        assertEquals(44, rows.get(1).get("data").get("size").asInt());

        JsonNode copy = call("db2/streamingDatabaseExport", Map.of("sourceConnectionId", "rpc",
                "sourceSchema", "db2test", "sourceTable", "items", "targetConnectionId", "rpc",
                "targetSchema", "db2test", "targetTable", "items_copy", "chunkSize", 10)).get("result").get("data");
        assertEquals(25, copy.get("successCount").asInt());
        JsonNode check = call("executeQuery", Map.of("connectionId", "rpc", "sql",
                "SELECT count(*) AS n FROM db2test.items i JOIN db2test.items_copy c ON c.id = i.id"
                        + " AND c.data = i.data AND c.doc::text IS NOT DISTINCT FROM i.doc::text")).get("result");
        assertEquals("25", check.get("rows").get(0).get("n").asText());
    }

    @Test
    void exportsQuoteCarriageReturnsAndEscapeControlCharacters(@TempDir Path dir) throws Exception {
        try (Connection conn = PgTestData.open(); Statement st = conn.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS db2notes CASCADE; CREATE SCHEMA db2notes;"
                    + " CREATE TABLE db2notes.notes AS SELECT 1 AS id, 'a' || chr(13) || 'b' || chr(1) AS note");
        }
        Path csv = dir.resolve("notes.csv");
        Path json = dir.resolve("notes.json");
        call("db2/streamingExportToCSV", Map.of("connectionId", "rpc", "schema", "db2notes",
                "tableName", "notes", "outputPath", csv.toString()));
        call("db2/streamingExportToJSON", Map.of("connectionId", "rpc", "schema", "db2notes",
                "tableName", "notes", "outputPath", json.toString()));
        assertEquals("id,note\n1,\"a\rb\u0001\"\n", Files.readString(csv));
        assertEquals("a\rb\u0001", mapper.readTree(json.toFile()).get(0).get("note").asText());
    }

    @Test
    void heldConnectionRunsStatementsUntilReleased() throws Exception {
        String held = call("db2/connection/acquire", Map.of("connectionId", "rpc"))
                .get("result").get("heldConnectionId").asText();
        JsonNode stats = call("db2/connection/poolStats", Map.of("connectionId", "rpc")).get("result").get("data");
        assertEquals(1, stats.get("heldConnections").asInt());

        JsonNode full = call("db2/executeQueryFull", Map.of("heldConnectionId", held,
                "sql", "SELECT id FROM db2test.items ORDER BY id")).get("result").get("data");
        assertEquals(25, full.get("rowCount").asInt());

        assertTrue(call("db2/connection/release", Map.of("heldConnectionId", held)).get("result").get("success").asBoolean());
        JsonNode again = call("db2/executeQueryFull", Map.of("heldConnectionId", held, "sql", "SELECT 1")).get("result");
        assertFalse(again.get("success").asBoolean());
    }

    @Test
    void protocolErrors() throws Exception {
        JsonNode syntax = call("executeQuery", Map.of("connectionId", "rpc", "sql", "SELEC 1"));
        assertEquals(-32603, syntax.get("error").get("code").asInt());
        assertTrue(syntax.get("error").get("message").asText().contains("syntax error"));
        assertEquals(-32601, call("noSuchMethod", Map.of()).get("error").get("code").asInt());
        assertEquals(-32602, call("getTables", Map.of("connectionId", "rpc")).get("error").get("code").asInt());

        out.println("{not json");
        assertEquals(-32700, mapper.readTree(in.readLine()).get("error").get("code").asInt());
        out.println("{\"id\":7,\"method\":\"health\"}");
        JsonNode noVersion = mapper.readTree(in.readLine());
        assertEquals(-32600, noVersion.get("error").get("code").asInt());
        assertEquals(7, noVersion.get("id").asInt());
    }

    private JsonNode call(String method, Object params) throws Exception {
        int id = ++nextId;
        out.println(mapper.writeValueAsString(Map.of("jsonrpc", "2.0", "id", id, "method", method, "params", params)));
        JsonNode response = mapper.readTree(in.readLine());
        assertEquals(id, response.get("id").asInt());
        return response;
    }
}
