/*
 * Spring Boot test that starts the application on a random port against a stub HTTP server
 * standing in for the remote asset services. It calls the REST endpoints under BASE with
 * TestRestTemplate and checks the JSON responses and the stored records. The repository is emptied
 * before each test so that numbering starts fresh.
 */
package com.coder.asset.status.change.cotroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.coder.asset.status.change.repository.AssetStatusChangeRepository;
import com.coder.asset.stub.AssetServicesStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Year;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AssetStatusChangeControllerTest {

    private static final String BASE = "/asset_status_change_service";
    /**
     * Expected ids are "STATUS/", the current year, "/", then a three-digit sequence number, e.g.
     * PREFIX + "001" for the first record saved.
     */
    private static final String PREFIX = "STATUS/" + Year.now().getValue() + "/";
    private static HttpServer services;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private AssetStatusChangeRepository repository;

    @DynamicPropertySource
    static void remoteServices(DynamicPropertyRegistry registry) throws IOException {
        services = AssetServicesStub.start(0);
        registry.add("asset.services.url", () -> "http://127.0.0.1:" + services.getAddress().getPort());
    }

    @AfterAll
    static void stopServices() {
        services.stop(0);
    }

    @BeforeEach
    void clean() {
        // Tests expect numbering to start at 001, which depends on the table being empty.
        repository.deleteAll();
    }

    /**
     * Builds one request body; only the asset id and the creator vary, and the serial number is
     * derived from the asset id.
     */
    private static Map<String, Object> change(String assetId, String createdBy) {
        return Map.of("assetId", assetId, "assetSerialNumber", "SN-" + assetId, "changeDate", "2026-03-01",
                "newStatus", "IN_REPAIR", "allocationId", "ALLOC/2026/003", "callLoggingId", "CALL/2026/009",
                "createdBy", createdBy);
    }

    private JsonNode saveAll(Object... changes) {
        // Posts the changes as a JSON array and reads the reply as a tree, so fields are checked
        // by JSON pointer.
        return rest.postForObject(BASE + "/saveAll", List.of(changes), JsonNode.class);
    }

    @Test
    void saveAllNumbersRecordsAndSkipsStoredDuplicates() {
        JsonNode first = saveAll(change("AST/2026/007", "alice"), change("AST/2026/008", "alice"));
        // Two new records get sequence numbers 001 and 002 in the order sent.
        assertEquals(PREFIX + "001", first.at("/savedStatusChanges/0/statusChangeId").asText());
        assertEquals(PREFIX + "002", first.at("/savedStatusChanges/1/changeNumber").asText());

        // The first asset is already stored and is reported in duplicateMessages instead of being
        // saved. The other record gets 003, so a skipped duplicate takes no number.
        JsonNode second = saveAll(change("AST/2026/007", "alice"), change("AST/2026/009", "alice"));
        assertEquals("Duplicate record for Asset ID: AST/2026/007", second.at("/duplicateMessages/0").asText());
        assertEquals(1, second.get("savedStatusChanges").size());
        assertEquals(PREFIX + "003", second.at("/savedStatusChanges/0/statusChangeId").asText());
    }

    @Test
    void saveAllAtTheSameTimeKeepsEveryRecord() throws Exception {
        // The barrier waits for both tasks, so the two saveAll calls start together and overlap.
        CyclicBarrier start = new CyclicBarrier(2);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        pool.invokeAll(List.of("alice", "bob").stream().map(user -> (Callable<JsonNode>) () -> {
            start.await();
            return saveAll(change("AST/2026/007", user), change("AST/2026/008", user), change("AST/2026/009", user));
        }).toList());
        pool.shutdown();
        // 6 is two submissions of three records each; all are expected to be stored, although both
        // submissions carry the same asset ids.
        assertEquals(6, repository.count());
    }

    @Test
    void listByLoginIsEnrichedWithStatusesPushedToRemoteServices() {
        // Two of the three records belong to the first creator, one of them with an asset id not
        // of the form code/year/number.
        saveAll(change("AST/2026/007", "alice"), change("BAD-ID", "alice"), change("AST/2026/010", "bob"));

        JsonNode list = rest.getForObject(BASE + "/getAllAssetStatusChangeByLoginId/alice", JsonNode.class);
        // Only the two records created by the first creator are listed.
        assertEquals(2, list.size());
        // The list order is not fixed, so the record is picked by its asset id.
        JsonNode good = list.get(0).get("assetId").asText().equals("AST/2026/007") ? list.get(0) : list.get(1);
        JsonNode bad = good == list.get(0) ? list.get(1) : list.get(0);
        // The stub holds the status pushed to it when the record was saved, and the listing reads
        // it back for the asset, the allocation and the call.
        assertEquals("IN_REPAIR", good.at("/assetInfo/assetStatus").asText());
        assertEquals("IN_REPAIR", good.at("/assetAllocationInfo/allocationStatus").asText());
        assertEquals("IN_REPAIR", good.at("/callLoggingInfo/callStatus").asText());
        // An asset id not of the form code/year/number is listed without asset info
        assertTrue(bad.get("assetInfo").isNull());
    }

    @Test
    void updateChangesStoredRecordAndReportsUnknownId() {
        saveAll(change("AST/2026/007", "alice"));
        // The update body changes the status to SCRAPPED and names the updating user.
        Map<String, Object> data = Map.of("changeNumber", PREFIX + "001", "assetId", "AST/2026/007",
                "newStatus", "SCRAPPED", "updatedBy", "bob");

        ResponseEntity<JsonNode> ok = rest.exchange(BASE + "/update/" + PREFIX + "001", HttpMethod.PUT,
                new HttpEntity<>(data), JsonNode.class);
        assertEquals(200, ok.getStatusCode().value());
        assertEquals("SCRAPPED", repository.findById(PREFIX + "001").orElseThrow().getNewStatus());
        assertEquals("bob", ok.getBody().get("updatedBy").asText());

        // No record has sequence number 999, so the update fails with status 500 and the error
        // message as the plain body.
        ResponseEntity<String> missing = rest.exchange(BASE + "/update/" + PREFIX + "999", HttpMethod.PUT,
                new HttpEntity<>(data), String.class);
        assertEquals(500, missing.getStatusCode().value());
        assertEquals("Status Change record does not exist!", missing.getBody());
    }

    @Test
    void deleteMultipleRemovesGivenIds() {
        saveAll(change("AST/2026/007", "alice"), change("AST/2026/008", "alice"));

        // Only the first of the two saved ids is sent, so only the second remains.
        Boolean deleted = rest.postForObject(BASE + "/delete-multiple", List.of(PREFIX + "001"), Boolean.class);
        assertTrue(deleted);
        assertEquals(List.of(PREFIX + "002"),
                repository.findAll().stream().map(s -> s.getStatusChangeId()).toList());
    }
}
