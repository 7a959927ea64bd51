package de.ixnovo.anlbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.freeItems.AnlTabField;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The adapters without a system behind them (ankm, cip): the export line of an asset through
 * AnlBuProxy, and the adapter's error for a read.
 */
class ExportLineAdaptersTest {

    @org.junit.jupiter.api.AfterAll
    static void disconnect() {
        AnlBuDriver.disconnect();
    }

    @ParameterizedTest
    @ValueSource(strings = {"ankm", "cip"})
    void exportLineAndNoRead(String applID) {
        AnlBuProxy proxy = AnlBuDriver.connect(applID, "");
        Map<String, AnlTabField> fields = CtrlAnl.createAtfList(applID, "Export", true, false, true, true, null);
        fields.get("A0030").setStringValue("Bagger;rot");
        String[] lines = proxy.getExportString(0, fields);
        assertEquals(1, lines.length);
        assertTrue(lines[0].contains("Bagger") && !lines[0].contains("Bagger;"), lines[0]); // no field splits the line
        if (applID.equals("ankm")) // the new key goes into both the reference and the inventory number
            assertEquals(fields.get("A0010").getStringValue(), fields.get("A0020").getStringValue());

        // no dialog tableau: the adapter answers every read with its error
        assertEquals(98, proxy.anfragen3("ANLGET", "IANZ", null, null));
        assertTrue(proxy.getMessage().contains("nicht implementiert"));
    }
}
