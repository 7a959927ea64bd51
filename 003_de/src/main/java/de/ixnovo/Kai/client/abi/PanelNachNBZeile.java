/*
 * Builds a one-label row on the PanelNachKopf grid. It shows the text passed in as zeile, spanning
 * nine columns from column 7. nbRec is only handed to the superclass as the row's data.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * <h1>Nachbearbeitung - PanelNachNBZeile</h1>
 */
class PanelNachNBZeile extends B2CustScrollZeilePanel {
    static int[] myRows = new int[]{1, 10, 1};

    public PanelNachNBZeile(int ax, int ay, int aWidth, int aHeight,
                            DtaErgListe nbRec, String zeile, boolean isShading, String key,
                            ContextNach context) throws Exception {

        super(ax, ay, aWidth, aHeight, myRows, PanelNachKopf.myColumns,
                isShading, nbRec, context);

        registerItem("lblNachBemerkung" + key, new B2CustPlainText2((7),
                1, 9, 1, zeile,
                1, context));

    }
}
