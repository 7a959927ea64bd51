/*
 * Runs the sap3 and sapa adapters against the function backend. Each run seeds the backend with
 * one logon, company code 1000 and asset 4711 of class 3100, and then connects with matching
 * settings. The test queries the company code, reads 4711, creates a second asset through a Dialog
 * put and queries again, expecting two rows and an empty next page. It then reads the new row by
 * link and ends with a read of an asset number that was never added.
 */
package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.Map;

import local.stubs.sap.Backend;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The SAP adapters (sap3 over JCo 3, sapa over JCo 2) against the JCo stand-in's function backend:
 * a query of the company code's assets, a read, a new asset through the create BAPI and a read of
 * an unknown asset number.
 */
class SapAdaptersTest {

    @org.junit.jupiter.api.AfterAll
    static void disconnect() {
        AnlBuDriver.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sap3", "sapa"})
    void queryGetPutAndUnknown(String applID) {
        // The backend is reset before it is seeded, so each parameter run starts from the single
        // asset 4711.
        Backend.get().reset();
        Backend.get().setLogon("kai", "geheim");
        Backend.get().addCompanyCode("1000", "Werk Nord");
        Backend.get().addAsset("1000", "4711", Map.of("GENERALDATA@DESCRIPT", "Bagger", "GENERALDATA@ASSETCLASS", "3100"));
        // The password goes in encrypted with B2Utils.encryptAES and has to decrypt to the value
        // given to setLogon. Anlagenklassen-1000 lists class 3100, the class of both the seeded
        // asset and the new one.
        AnlBuProxy proxy = AnlBuDriver.connect(applID, "user=kai\npassword=" + B2Utils.encryptAES("geheim")
                + "\nBuchungskreise=1000\nAnlagenklassen-1000=3100\njco.client.client=100\njco.client.ashost=127.0.0.1\njco.client.sysnr=00\n");
        int[] rc = new int[1];
        // Search fields: A0010 carries the client 100 from jco.client.client, and A0020 carries
        // the company code 1000.
        Map<String, String> buckr = Map.of("A0010", "100", "A0020", "1000");

        B3MessageQryResponse found = AnlBuDriver.query(proxy, buckr, rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals(1, found.count.getContent());
        assertEquals("Bagger", AnlBuDriver.get(found.getZeile(0), "A0050"));

        // The key carries the asset number zero-padded to 12 digits (4711 becomes 000000004711)
        // and the sub-number as 0000.
        Map<String, String> key = Map.of("A0010", "100", "A0020", "1000", "A0030", "000000004711", "A0040", "0000");
        B3MessageGetResponse read = AnlBuDriver.read(proxy, key, rc);
        assertEquals(0, rc[0], proxy.getMessage());
        assertEquals("Bagger", AnlBuDriver.get(read.data, "A0050"));

        AnlBuDriver.write(proxy, "Dialog", Map.of("A0010", "100", "A0020", "1000", "A0050", "Kran", "A0060", "INV-1", "A0080", "3100"), rc);
        assertEquals(0, rc[0], proxy.getMessage());
        found = AnlBuDriver.query(proxy, buckr, rc);
        // The created asset makes a second row, and it is read from index 1, so the new asset has
        // to come after 4711.
        assertEquals(2, found.count.getContent());
        AnlBuDriver.assertLastPage(proxy, buckr, found);
        read = AnlBuDriver.readByLink(proxy, found.getZeile(1), rc);
        assertEquals("Kran", AnlBuDriver.get(read.data, "A0050"), proxy.getMessage());
        // A0070 was never set, and the read must give it back as blank after trim.
        assertEquals("", AnlBuDriver.get(read.data, "A0070")); // no deactivation date: SAP's initial date

        // For 9999 the test asks only for a nonzero rc and a non-blank message, not for a
        // particular code.
        AnlBuDriver.read(proxy, Map.of("A0010", "100", "A0020", "1000", "A0030", "000000009999", "A0040", "0000"), rc);
        assertNotEquals(0, rc[0]);
        assertTrue(!proxy.getMessage().isBlank());
    }
}
