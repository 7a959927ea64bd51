/*
 * Calls ConnectionService directly, without HTTP or JSON-RPC, on a connection "svc" opened once
 * after the test data is reset. One test shows that executeQuery serves a cached first page until
 * executeNonSelectQuery runs a changing statement. Another shows that cleanupExpiredSessions
 * closes a streaming session only once the time it is given passes the session's expiry.
 */
package com.db2.service.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.db2.service.PgTestData;
import com.db2.service.constants.Db2ServiceConstants;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {PgTestData.URL_PREFIX, "db2service.jsonrpc.port=19431"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConnectionServiceTest {

    @Autowired
    private ConnectionService service;

    @BeforeAll
    void connect() throws Exception {
        PgTestData.reset();
        service.connect("svc", PgTestData.HOST, PgTestData.PORT, PgTestData.DATABASE, PgTestData.USER,
                PgTestData.PASSWORD, false, null, null, null, null, null, PgTestData.PROPERTIES);
    }

    @AfterAll
    void disconnect() throws Exception {
        service.disconnect("svc");
    }

    @Test
    void firstPageIsCachedUntilAChangingStatement() throws Exception {
        String sql = "SELECT count(*) AS n FROM db2test.items";
        assertEquals("25", service.executeQuery("svc", sql, 10, 0).get(0).get("n"));
        // A separate JDBC connection inserts behind the service's back, so the cached result is
        // not invalidated and the count still reads "25".
        try (Connection conn = PgTestData.open(); Statement st = conn.createStatement()) {
            st.execute("INSERT INTO db2test.items (id, name) VALUES (100, 'behind the cache')");
        }
        assertEquals("25", service.executeQuery("svc", sql, 10, 0).get(0).get("n"));

        // An insert through the service invalidates the cache, so the count now sees both new
        // rows: 25 + 2 = 27.
        service.executeNonSelectQuery("svc", "INSERT INTO db2test.items (id, name) VALUES (101, 'through the service')");
        assertEquals("27", service.executeQuery("svc", sql, 10, 0).get(0).get("n"));
        // Removes ids 100 and 101 so the other tests again see 25 rows.
        service.executeNonSelectQuery("svc", "DELETE FROM db2test.items WHERE id >= 100");
    }

    @Test
    void scheduledCleanupClosesExpiredSessions() throws Exception {
        service.startStreamingQuery("old", "svc", "SELECT id FROM db2test.items", 5);
        long now = System.currentTimeMillis();
        // At the current time nothing has expired; at now plus the expiry plus 1000 ms one session
        // is closed, after which fetching from "old" throws.
        assertEquals(0, service.cleanupExpiredSessions(now));
        assertEquals(1, service.cleanupExpiredSessions(now + Db2ServiceConstants.STREAMING_SESSION_EXPIRY + 1000));
        assertThrows(IllegalStateException.class, () -> service.fetchNextChunk("old", 5));
    }
}
