/*
 * Builds a one-label row on the PanelNachKopf grid that shows the room remark of the record. The
 * text is prefixed with "Bemerkung Raum: " and spans eleven columns from column 7.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * <h1>Nachbearbeitung - PanelNachRBZeile</h1>
 */
class PanelNachRBZeile extends B2CustScrollZeilePanel {
    static int[] myRows = new int[]{1, 10, 1};

    public PanelNachRBZeile(int ax, int ay, int aWidth, int aHeight,
                            DtaErgListe nbRec, boolean isShading, String key,
                            ContextNach context) throws Exception {

        super(ax, ay, aWidth, aHeight, myRows, PanelNachKopf.myColumns,
                isShading, nbRec, context);

        // The remark is trimmed, so an empty remark leaves only the prefix.
        registerItem("lblRaumBemerkung" + key, new B2CustPlainText2(
                (7),
                1,
                11,
                1,
                "Bemerkung Raum: "
                        + nbRec.data.raumbemerkung.toString().trim(),
                1, context));
    }
}
