/*
 * Publishes a NavPageServer or DiamantServer on a free local port, connects the info or dia3
 * adapter to that address and runs the same write, query, read and unknown-read sequence against
 * it. info runs once per version setting; each run gets its own server, which is stopped in
 * finally.
 */
package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.net.ServerSocket;
import java.util.Map;

import local.stubs.soap.DiamantServer;
import local.stubs.soap.NavPageServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The SOAP adapters against the web-service stand-ins on 127.0.0.1: info (page services before and
 * from version 19.1.1.0) and dia3 (session, asset and cost-center services). Each: a new asset, a
 * query and a read that find it, and a read of an unknown asset number.
 */
class SoapAdaptersTest {

    @org.junit.jupiter.api.AfterAll
    static void disconnect() {
        AnlBuDriver.disconnect();
    }

    /**
     * Binds port 0 to get a free port number, then closes the socket so the server can publish on
     * it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"10.1.0.0", "19.1.1.0"})
    void info(String version) throws Exception {
        int port = freePort();
        NavPageServer server = new NavPageServer("Firma");
        server.publish("http://127.0.0.1:" + port + "/ws/Firma");
        try {
            // host, port, pfad and mandant add up to the address published above, /ws/Firma on
            // that port.
            AnlBuProxy proxy = AnlBuDriver.connect("info", "version=" + version + "\nschema=http\nhost=127.0.0.1\nport=" + port
                    + "\npfad=/ws/\nmandant=Firma\nbenutzer=kai\npasswort=geheim\n");
            putQueryGetAndUnknown(proxy, "A0020", "A0030");
        } finally {
            server.stop();
        }
    }

    @Test
    void dia3() throws Exception {
        int port = freePort();
        // The server's user and third argument 1 match benutzer and mandant=1 in the settings
        // below.
        DiamantServer server = new DiamantServer("kai", "geheim", 1);
        server.publish("http://127.0.0.1:" + port + "/dia3");
        try {
            AnlBuProxy proxy = AnlBuDriver.connect("dia3", "schema=http\nhost=127.0.0.1\nport=" + port
                    + "\npfad=/dia3\nmandant=1\nbenutzer=kai\npasswort=geheim\n");
            putQueryGetAndUnknown(proxy, "A0010", "A0020");
        } finally {
            server.stop();
        }
    }

    /**
     * keyField and descField name the asset number and description fields, which differ per
     * adapter: A0020 and A0030 for info, A0010 and A0020 for dia3.
     */
    static void putQueryGetAndUnknown(AnlBuProxy proxy, String keyField, String descField) {
        int[] rc = new int[1];
        AnlBuDriver.write(proxy, "Dialog", Map.of(keyField, "A4711", descField, "Bagger"), rc);
        assertEquals(0, rc[0], proxy.getMessage());

        // An empty search map has to find exactly one asset, the one just written, so each run
        // needs a fresh server.
        B3MessageQryResponse found = AnlBuDriver.query(proxy, Map.of(), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(1, found.count.getContent());
        assertEquals("Bagger", AnlBuDriver.get(found.getZeile(0), descField));

        B3MessageGetResponse read = AnlBuDriver.read(proxy, Map.of(keyField, "A4711"), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals("Bagger", AnlBuDriver.get(read.data, descField));

        AnlBuDriver.read(proxy, Map.of(keyField, "X9999"), rc);
        assertNotEquals(0, rc[0]);
        assertTrue(!proxy.getMessage().isBlank());
    }
}
