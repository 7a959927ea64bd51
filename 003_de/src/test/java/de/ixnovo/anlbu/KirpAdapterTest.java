/*
 * Connects the kirp adapter over IpLen5 to a KirpHost started on a port it chooses. The host is
 * built from the wire lengths of the empty kirp key, data, search-key and manHH records. One asset
 * then goes through a put, a query with its last page, a direct read and a read by link, and a
 * read of a key the host never received ends the test. host.stop sits in finally, so the host is
 * stopped even when an assertion fails.
 */
package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.kirp.data.DtaAnlData;
import de.ixnovo.kirp.data.DtaAnlPKey;
import de.ixnovo.kirp.data.DtaAnlSKey01;
import de.ixnovo.kirp.data.DtaManHH3;

import java.util.Map;

import local.stubs.kirp.KirpHost;

import org.junit.jupiter.api.Test;

/**
 * The kirp adapter against the KIRP host stand-in over IpLen5: the adapter turns the tableau
 * messages into the host's records and back.
 */
class KirpAdapterTest {

    @org.junit.jupiter.api.AfterAll
    static void disconnect() {
        // Runs once after all tests and drops the service provider and the proxy's state, so later
        // test classes do not run against this host.
        AnlBuDriver.disconnect();
    }

    /** The length of the record on the wire. */
    static int len(de.ixnovo.DataItems.B2DataItem record) {
        // Writes the record, as constructed with nothing filled in, into an empty buffer; the
        // number of bytes written is the length returned.
        de.ixnovo.Basics.B2ByteBuffer b = new de.ixnovo.Basics.B2ByteBuffer();
        record.schreibDich(b);
        return b.len;
    }

    @Test
    void putQueryGetAndUnknown() throws Exception {
        KirpHost host = new KirpHost(len(new DtaAnlPKey()), len(new DtaAnlData()), len(new DtaAnlSKey01()), len(new DtaManHH3()));
        // start(0) returns the port in use, which then goes into the Ip-Adresse setting of the
        // connection config.
        int port = host.start(0);
        try {
            AnlBuProxy proxy = AnlBuDriver.connect("kirp", "Connection=IpLen5\nIp-Adresse=127.0.0.1:" + port
                    + "\nTimeout=10000\nhhjahr=2024\n");
            int[] rc = new int[1];
            // The five key fields are reused unchanged for the direct read; all adds the data
            // field A0060, and write fills both the key row and the data row from that one map.
            Map<String, String> key = Map.of("A0010", "042", "A0020", "007", "A0030", "10", "A0040", "4711", "A0050", "1");
            Map<String, String> all = new java.util.HashMap<>(key);
            all.put("A0060", "Bagger");
            AnlBuDriver.write(proxy, "Dialog", all, rc);
            assertEquals(0, rc[0], proxy.getMessage());
            // After one put the host holds exactly one record.
            assertEquals(1, host.records().size());

            B3MessageQryResponse found = AnlBuDriver.query(proxy, Map.of("A0010", "042", "A0020", "007"), rc);
            assertEquals(0, rc[0], proxy.getMessage());
            assertEquals(1, found.count.getContent());
            assertEquals("Bagger", AnlBuDriver.get(found.getZeile(0), "A0060"));
            AnlBuDriver.assertLastPage(proxy, Map.of("A0010", "042", "A0020", "007"), found);
            // Only A0020 differs (008 instead of 007), so this search must give zero rows.
            assertEquals(0, AnlBuDriver.query(proxy, Map.of("A0010", "042", "A0020", "008"), rc).count.getContent());

            B3MessageGetResponse read = AnlBuDriver.read(proxy, key, rc);
            assertEquals(0, rc[0], proxy.getMessage());
            assertEquals("Bagger", AnlBuDriver.get(read.data, "A0060"));
            // Reads the query's first row again through the token round trip of its key fields; it
            // must find the same asset as the direct read.
            assertEquals("Bagger", AnlBuDriver.get(AnlBuDriver.readByLink(proxy, found.getZeile(0), rc).data, "A0060"), proxy.getMessage());

            Map<String, String> unknown = new java.util.HashMap<>(key);
            // Only the last key field changes, from 1 to 9, so no record matches; the proxy
            // returns rc 1 and a message containing the expected text.
            unknown.put("A0050", "9");
            AnlBuDriver.read(proxy, unknown, rc);
            assertEquals(1, rc[0]);
            assertTrue(proxy.getMessage().contains("nicht vorhanden"), proxy.getMessage());
        } finally {
            host.stop();
        }
    }
}
